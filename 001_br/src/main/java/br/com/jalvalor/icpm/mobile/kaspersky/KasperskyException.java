/*
 * Error type that KasperskyService declares on activate and checkLicense, built from a message
 * alone or with a cause.
 */
package br.com.jalvalor.icpm.mobile.kaspersky;

import esec.lang.EsecRuntimeException;

public class KasperskyException extends EsecRuntimeException {
    private static final long serialVersionUID = 1L;

    public KasperskyException(String message, Throwable cause) {
        super(message, cause);
    }

    public KasperskyException(String message) {
        super(message);
    }
}
