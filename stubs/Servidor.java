// Stand-in del servidor de chat, que es otro programa y no está en este repositorio.
// Escrito solo a partir de lo que hace Cliente: recibe en el puerto 4568 un Comunicacion por
// conexión y lo pasa tal cual al puerto 4567 de la IP de su receptor.
// Arranque, desde la raíz y tras compilar: java -cp target/classes stubs/Servidor.java

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import sockets.Comunicacion;

public class Servidor {

	public static void main(String[] args) throws IOException {
		ServerSocket servidor = new ServerSocket(4568);
		while (true) {
			try (Socket recibe = servidor.accept()) {
				Comunicacion datos = (Comunicacion) new ObjectInputStream(recibe.getInputStream()).readObject();
				try (Socket envia = new Socket(datos.getReceptor(), 4567)) {
					new ObjectOutputStream(envia.getOutputStream()).writeObject(datos);
					System.out.println(datos.getEmisor() + " -> " + datos.getReceptor() + ": " + datos.getMensaje());
				} catch (IOException e) {
					System.out.println("No se pudo entregar a " + datos.getReceptor() + ": " + e);
				}
			} catch (IOException | ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
}
