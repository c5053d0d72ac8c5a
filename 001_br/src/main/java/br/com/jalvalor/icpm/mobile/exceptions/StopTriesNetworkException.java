/*
 * Unchecked error built from a text and an optional cause. Unlike the network I/O error, it
 * extends EsecRuntimeException rather than NetworkException.
 */
package br.com.jalvalor.icpm.mobile.exceptions;

import esec.lang.EsecRuntimeException;

public class StopTriesNetworkException extends EsecRuntimeException {

    private static final long serialVersionUID = 1L;

    public StopTriesNetworkException(String text, Throwable cause) {
        super(text, cause);
    }
    public StopTriesNetworkException(String text) {
        super(text);
    }

}
