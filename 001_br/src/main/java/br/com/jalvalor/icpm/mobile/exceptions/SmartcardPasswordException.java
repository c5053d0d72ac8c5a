package br.com.jalvalor.icpm.mobile.exceptions;

/**
 * Exceção que ocorre quando não possível usar senhas com os smartcards
 * 
 * 
 */
public class SmartcardPasswordException extends SmartcardException {
    private static final long serialVersionUID = 1L;

    /**
     * A subtype of SmartcardException, so a generic smartcard handler also catches it.
     */
    public SmartcardPasswordException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public SmartcardPasswordException(String msg) {
        super(msg);
    }

}
