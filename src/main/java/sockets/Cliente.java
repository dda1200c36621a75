package sockets;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class Cliente extends JFrame implements Runnable {

	private JPanel contentPane;
	private JTextField mensaje;
	private JTextField emisor;
	private JTextField receptor;
	private JTextArea campoChat;
	private JButton enviar;
	private JLabel lblUsuario;
	private JLabel lblIP;

	
	public static void main(String[] args) {
		
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					
					Cliente frame = new Cliente();
					frame.setVisible(true);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	
	public Cliente() {
		
		setTitle("~CHAT~");
		// EXIT_ON_CLOSE stops the whole process. Without it, the non-daemon listener thread would
		// keep the JVM alive after the window closes.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(100, 100, 483, 575);	
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		contentPane.setLayout(null);

		mensaje = new JTextField();
		mensaje.setBounds(10, 486, 331, 34);
		contentPane.add(mensaje);
		mensaje.setColumns(10);
		mensaje.requestFocus();

		enviar = new JButton("ENVIAR");
		enviar.setBounds(351, 485, 96, 34);
		EnviarTexto mievento = new EnviarTexto();
		enviar.addActionListener(mievento);
		contentPane.add(enviar);
		
		campoChat = new JTextArea();
		campoChat.setBounds(10, 44, 449, 425);
		campoChat.setEditable(false);
		contentPane.add(campoChat);
		
		emisor = new JTextField();
		emisor.setBounds(98, 10, 119, 24);
		contentPane.add(emisor);
		emisor.setColumns(10);
		
		receptor = new JTextField();
		receptor.setColumns(10);
		receptor.setBounds(340, 10, 119, 24);
		contentPane.add(receptor);
		
		lblUsuario = new JLabel("Usuario:");
		lblUsuario.setBounds(10, 9, 82, 24);
		contentPane.add(lblUsuario);
		
		lblIP = new JLabel("IP receptor:");
		lblIP.setBounds(248, 9, 82, 24);
		contentPane.add(lblIP);
		
		//Los procesos en run salen a ejecución a vovuntad del SO, puesto dentro del constructor no tenemos la 
		//certeza de cuando se ejecutará, pues el SO de ejecuta cuando le parece, introducir el código aquí
		//forzamos a que no empieze a recibir instrucciones hasta este punto
		
		Thread hilo = new Thread(this);
		hilo.start();

	}

	private class EnviarTexto implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent evento) {
			
			// The text is shown before sending, so it appears even when the send fails.
			campoChat.append("\nYo: "  + mensaje.getText());
			
						
			// A new connection is opened for every message, because the receiving side reads a
			// single object per accepted socket. It is closed even when the write fails.
			try (Socket socket = new Socket(System.getProperty("servidor", "192.168.1.42"),4568)) {	
				
				Comunicacion datosEnvio = new Comunicacion();
				datosEnvio.setEmisor(emisor.getText());
				datosEnvio.setReceptor(receptor.getText());
				datosEnvio.setMensaje(mensaje.getText());
				ObjectOutputStream flujoSalida = new ObjectOutputStream(socket.getOutputStream());
				flujoSalida.writeObject(datosEnvio);
				
			} catch (UnknownHostException e) {
				
				e.printStackTrace();
			} catch (IOException e) {
				
				e.printStackTrace();
			}							
		}
		
	}


	@Override
	public void run() {

		try {
			
			// Messages are received on 4567 but sent to 4568, so the two ports must not be
			// swapped.
			ServerSocket clienteEscucha = new ServerSocket(4567);
			
			//El bucle le indica a la clase que se mantenga siempre a la escucha.
			
			while(true) {					
					
					// accept blocks until a peer connects. Each connection carries exactly one
					// object, matching the sender below, which writes one object and then closes.
					final Socket recibe = clienteEscucha.accept();
					// A failed connection is reported and ends only itself; the loop goes on. The
					// socket is closed after its object is read. The text is shown on the Swing thread.
					try (recibe) {
						ObjectInputStream flujoEntrada = abrirFlujoEntrada(recibe);
						final Comunicacion datosReci = (Comunicacion) flujoEntrada.readObject();
						EventQueue.invokeLater(() -> campoChat.append("\n" + datosReci.getEmisor() + ": "  + datosReci.getMensaje()));
					} catch (IOException | ClassNotFoundException | ClassCastException e) {
						e.printStackTrace();
					}
					
			}
			
		} catch (IOException e) {
			
			e.printStackTrace();
		}
		
	}

	private ObjectInputStream abrirFlujoEntrada(Socket socket) throws IOException {
		return new ObjectInputStream(socket.getInputStream()) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				String nombre = desc.getName();
				// Only Comunicacion and String may be resolved, so any other class in the stream
				// is rejected before its object is built. Fields of new types added to
				// Comunicacion must also be listed here. InvalidClassException is an IOException,
				// so a rejected class ends only its own connection in run, which goes on listening.
				if (!nombre.equals(Comunicacion.class.getName()) && !nombre.equals(String.class.getName())) {
					throw new InvalidClassException(nombre, "Clase no permitida");
				}
				return super.resolveClass(desc);
			}
		};
	}
}
