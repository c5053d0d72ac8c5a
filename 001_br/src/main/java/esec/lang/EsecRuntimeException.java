/*
 * Unchecked counterpart of EsecException: the same two constructors, with message and optional
 * cause passed straight to RuntimeException.
 */
package esec.lang;

/**
 * Base of the library's unchecked exceptions.
 */
public class EsecRuntimeException extends RuntimeException implements EsecThrowable {

	private static final long serialVersionUID = 1L;

	public EsecRuntimeException(String message) {
		super(message);
	}

	public EsecRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}
}
