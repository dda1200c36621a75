package sockets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.Frame;

import org.junit.BeforeClass;
import org.junit.Test;

// Cliente abre el puerto 4567 en su constructor: una sola ventana por JVM de pruebas,
// arrancada como arranca el programa, con Cliente.main.
public class ClienteTest {

	private static Cliente ventana;

	@BeforeClass
	public static void arrancarVentana() throws Exception {
		Cliente.main(new String[0]);
		EventQueue.invokeAndWait(() -> { });
		for (Frame marco : Frame.getFrames()) {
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
}
