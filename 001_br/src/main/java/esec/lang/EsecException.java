/*
 * Checked exception carrying a message and optionally a cause, both passed unchanged to
 * java.lang.Exception.
 */
package esec.lang;

/**
 * Base of the library's checked exceptions.
 */
public class EsecException extends Exception implements EsecThrowable {

	private static final long serialVersionUID = 1L;

	public EsecException(String message) {
		super(message);
	}

	public EsecException(String message, Throwable cause) {
		super(message, cause);
	}
}
