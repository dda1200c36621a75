/*
 * Holds a sender, a receiver and a message text, each null until its setter runs, and is carried
 * whole through Java object serialization, which ClienteTest exercises by writing and reading it
 * over sockets.
 */
package sockets;

import java.io.Serializable;

// Mensaje que viaja entre Cliente y el servidor: un objeto por conexión.
// Solo campos String, pues abrirFlujoEntrada en Cliente no admite otras clases.
public class Comunicacion implements Serializable {

	/**
	 * Serialization compares this fixed value on both sides, so a side whose copy of the class
	 * declares another value fails to read the object.
	 */
	private static final long serialVersionUID = 1L;

	private String emisor;
	private String receptor;
	private String mensaje;

	public String getEmisor() {
		return emisor;
	}

	public void setEmisor(String emisor) {
		this.emisor = emisor;
	}

	public String getReceptor() {
		return receptor;
	}

	public void setReceptor(String receptor) {
		this.receptor = receptor;
	}

	public String getMensaje() {
		return mensaje;
	}

	public void setMensaje(String mensaje) {
		this.mensaje = mensaje;
	}
}
