package br.com.jalvalor.icpm.mobile.exceptions;

/**
 * Exceção que ocorre quando não for possível acessar o certificado armazenado
 * no smartcard
 * 
 * 
 */
public class SmartcardCertificateNotFoundException extends SmartcardException {
    private static final long serialVersionUID = 1L;

    /**
     * Catchable as SmartcardException together with the other smartcard failures listed here.
     */
    public SmartcardCertificateNotFoundException(String msg) {
        super(msg);
    }

    public SmartcardCertificateNotFoundException(String msg, Throwable cause) {
        super(msg, cause);
    }

}
