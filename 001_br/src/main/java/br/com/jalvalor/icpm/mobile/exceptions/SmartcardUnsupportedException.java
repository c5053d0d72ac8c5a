/*
 * Unchecked SmartcardException subtype; each constructor passes the message, and optionally the
 * cause, straight to SmartcardException.
 */
package br.com.jalvalor.icpm.mobile.exceptions;

public class SmartcardUnsupportedException extends SmartcardException {
    private static final long serialVersionUID = 1L;

    public SmartcardUnsupportedException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public SmartcardUnsupportedException(String msg) {
        super(msg);
    }

}
