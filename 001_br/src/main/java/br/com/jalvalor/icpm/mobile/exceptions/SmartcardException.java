package br.com.jalvalor.icpm.mobile.exceptions;

import esec.lang.EsecRuntimeException;

/**
 * Exceção que ocorre quando houver alguma problema de acesso ao smartcard
 * 
 * 
 */
public class SmartcardException extends EsecRuntimeException {
    /**
     * Unchecked, so smartcard failures need no throws clause. Subclasses tell the causes apart.
     */
    private static final long serialVersionUID = 1L;

    public SmartcardException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public SmartcardException(String msg) {
        super(msg);
    }
}
