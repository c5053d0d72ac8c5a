/*
 * Root security exception that stores its own cause, which the cause-taking constructors or
 * initCause set and getCause returns. The Throwable-only constructor reuses the cause's message.
 */
package esec.security;

import esec.lang.EsecException;

/**
 * This class is the superclass for security exceptions.
 *
 */
public class GeneralSecurityException extends EsecException {

    public static final long serialVersionUID = 4530034297335408345L;

    private Throwable cause;

    public GeneralSecurityException(String message) {
        super(message);
    }

    public GeneralSecurityException(Throwable cause) {
        super(cause.getMessage());
        this.cause = cause;
    }

    public GeneralSecurityException(String message, Throwable cause) {
        super(message);
        this.cause = cause;
    }

    public Throwable getCause() {
        return cause;
    }

    /**
     * Unlike Throwable.initCause, this can be called repeatedly and returns the given cause rather
     * than this exception.
     */
    public Throwable initCause(Throwable cause) {
        this.cause = cause;
        return cause;
    }
}
