/*
 * Runs a single Cliente window for all tests, found among open frames by its title, and drives it
 * on the Swing event thread by reading its private fields through reflection. Each test either
 * plays the server on port 4568 or writes objects to the window's listening port 4567. The window
 * is shared, so its chat text builds up across tests and every check uses contains.
 */
package sockets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.Frame;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.JButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

// Cliente abre el puerto 4567 en su constructor: una sola ventana por JVM de pruebas,
// arrancada como arranca el programa, con Cliente.main.
public class ClienteTest {

	private static Cliente ventana;

	@BeforeClass
	public static void arrancarVentana() throws Exception {
		Cliente.main(new String[0]);
		// Waiting for an empty task lets any work that main queued on the event thread finish
		// before the frames are searched.
		EventQueue.invokeAndWait(() -> { });
		for (Frame marco : Frame.getFrames()) {
			// If no frame has this title, ventana stays null and every test that uses it fails.
			if ("~CHAT~".equals(marco.getTitle())) {
				ventana = (Cliente) marco;
			}
		}
	}

	@Test
	public void laVentanaSeMuestraConSuTitulo() {
		assertTrue(ventana.isShowing());
		assertEquals("~CHAT~", ventana.getTitle());
	}

	@Test
	public void enviarMandaElMensajeAlServidorYLoMuestra() throws Exception {
		System.setProperty("servidor", "127.0.0.1");
		// The listener is opened before sending, so the window's connection waits in the backlog
		// until accept picks it up.
		try (ServerSocket servidor = new ServerSocket(4568)) {
			enviar("Ana", "127.0.0.1", "hola");
			try (Socket conexion = servidor.accept()) {
				Comunicacion datos = (Comunicacion) new ObjectInputStream(conexion.getInputStream()).readObject();
				assertEquals("Ana", datos.getEmisor());
				assertEquals("127.0.0.1", datos.getReceptor());
				assertEquals("hola", datos.getMensaje());
			}
		}
		// This check comes after the server socket is closed, so the second send finds nothing
		// listening on 4568.
		assertTrue(chat().contains("Yo: hola"));
		// Sin servidor en 4568 el texto se muestra igual y el error no sale de ENVIAR.
		enviar("Ana", "127.0.0.1", "sin servidor");
		assertTrue(chat().contains("Yo: sin servidor"));
	}

	@Test
	public void unMensajeRecibidoSeMuestra() throws Exception {
		escribir(mensaje("Bea", "recibido"));
		esperarEnChat("Bea: recibido");
	}

	@Test
	public void unaConexionFallidaNoTerminaLaEscucha() throws Exception {
		// A connection closed without writing anything is the first of three bad inputs that must
		// not stop the listener.
		conectar().close();
		escribir(new Intruso());
		escribir("no es una Comunicacion");
		escribir(mensaje("Eva", "sigue"));
		esperarEnChat("Eva: sigue");
		// The flag stays false only if the class was refused before its fields were read.
		assertFalse(Intruso.construido);
	}

	// Clase que el filtro de Cliente rechaza: readObject anota si llegó a construirse.
	static class Intruso implements Serializable {
		/**
		 * Written by whatever thread deserializes the object in Cliente and read by the test
		 * thread.
		 */
		static volatile boolean construido;

		private void readObject(ObjectInputStream entrada) throws IOException, ClassNotFoundException {
			construido = true;
			entrada.defaultReadObject();
		}
	}

	private static Comunicacion mensaje(String emisor, String mensaje) {
		Comunicacion datos = new Comunicacion();
		datos.setEmisor(emisor);
		datos.setReceptor("127.0.0.1");
		datos.setMensaje(mensaje);
		return datos;
	}

	private static void escribir(Object objeto) throws Exception {
		try (Socket conexion = conectar()) {
			// Each object travels on its own connection with its own stream header; closing the
			// socket ends it.
			new ObjectOutputStream(conexion.getOutputStream()).writeObject(objeto);
		}
	}

	// El hilo de escucha de la ventana puede no haber abierto aún el puerto 4567.
	private static Socket conectar() throws Exception {
		// Makes at most 51 attempts, 100 ms apart, so about 5 seconds pass before the last
		// ConnectException is rethrown; other I/O errors are not retried.
		for (int intento = 0; ; intento++) {
			try {
				return new Socket("127.0.0.1", 4567);
			} catch (ConnectException e) {
				if (intento == 50) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}

	private static void esperarEnChat(String texto) throws Exception {
		// Polls up to 50 times at 100 ms, since received messages reach the chat area on another
		// thread; the final assert reports the failure.
		for (int intento = 0; intento < 50 && !chat().contains(texto); intento++) {
			Thread.sleep(100);
		}
		assertTrue(chat().contains(texto));
	}

	private static void enviar(String emisor, String receptor, String mensaje) throws Exception {
		// doClick runs the button's listeners at once, so the send has finished when invokeAndWait
		// returns.
		EventQueue.invokeAndWait(() -> {
			((JTextField) campo("emisor")).setText(emisor);
			((JTextField) campo("receptor")).setText(receptor);
			((JTextField) campo("mensaje")).setText(mensaje);
			((JButton) campo("enviar")).doClick();
		});
	}

	private static String chat() {
		return ((JTextArea) campo("campoChat")).getText();
	}

	private static Object campo(String nombre) {
		try {
			// getDeclaredField finds only fields declared in Cliente itself; a renamed field turns
			// into an AssertionError.
			Field campo = Cliente.class.getDeclaredField(nombre);
			campo.setAccessible(true);
			return campo.get(ventana);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
