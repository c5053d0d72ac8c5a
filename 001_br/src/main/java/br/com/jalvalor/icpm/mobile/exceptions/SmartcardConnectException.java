package br.com.jalvalor.icpm.mobile.exceptions;

/**
 * Exceção que ocorre quando não for possível conectar com o smartcard
 * 
 * 
 */
public class SmartcardConnectException extends SmartcardException {

    private static final long serialVersionUID = 1L;

    /**
     * A subtype of SmartcardException, so a generic smartcard handler also catches it.
     */
    public SmartcardConnectException(String msg) {
        super(msg);
    }

    public SmartcardConnectException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
