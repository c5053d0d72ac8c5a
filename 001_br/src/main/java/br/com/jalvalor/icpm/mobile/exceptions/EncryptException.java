/*
 * Unchecked error carrying a caller's text and its cause, both passed unchanged to
 * EsecRuntimeException.
 */
package br.com.jalvalor.icpm.mobile.exceptions;

import esec.lang.EsecRuntimeException;

public class EncryptException extends EsecRuntimeException {

    private static final long serialVersionUID = 1L;

    public EncryptException(String text, Throwable cause) {
        super(text, cause);
    }

}
