package esec.lang;

/**
 * Unchecked: thrown when a thread's wait is interrupted.
 */
public class ThreadException extends EsecRuntimeException {

	private static final long serialVersionUID = 1L;

	public ThreadException(String message) {
		super(message);
	}

	public ThreadException(String message, Throwable cause) {
		super(message, cause);
	}
}
