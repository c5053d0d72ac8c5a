package br.com.jalvalor.icpm.mobile.exceptions;

/**
 * Exceção que ocorre quando um algum PIN do Smartcard não é aceito
 * 
 * 
 */
public class SmartcardSecurityException extends SmartcardException {
    private static final long serialVersionUID = 1L;

    /**
     * A subtype of SmartcardException, distinct from SmartcardPasswordException for handlers that
     * separate them.
     */
    public SmartcardSecurityException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public SmartcardSecurityException(String msg) {
        super(msg);
    }
}
