/*
 * Carries an int error code along with the usual message or cause; every constructor stores the
 * code it is given, and getErrorCode returns it.
 */
package fr.quanenix.finances.cp.outil.common;

/**
 * Exception de l'outil, portant un code d'erreur.
 */
public class ToolException extends Exception {
	private static final long serialVersionUID = 1L;

	private int errorCode;

	public ToolException(int errorCode) {
		// With no message, one is built from the code; for example, code 12 gives "Erreur de
		// l'outil, code 12".
		super("Erreur de l'outil, code " + errorCode);
		this.errorCode = errorCode;
	}

	public ToolException(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public ToolException(String message, Throwable cause, int errorCode) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	public ToolException(Throwable cause, int errorCode) {
		super(cause);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
