/*
 * Narrower KasperskyException subtype, so any catch for KasperskyException also receives it; built
 * from a message and optional cause.
 */
package br.com.jalvalor.icpm.mobile.kaspersky;

public class KasperskyNotSupportedException extends KasperskyException {
    private static final long serialVersionUID = 1L;

    public KasperskyNotSupportedException(String message, Throwable cause) {
        super(message, cause);
    }

    public KasperskyNotSupportedException(String message) {
        super(message);
    }
}
