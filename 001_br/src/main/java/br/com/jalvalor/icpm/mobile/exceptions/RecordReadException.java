/*
 * Parent of the read-side record errors, such as the non-unique and not-present cases; text and
 * optional cause go to RecordException.
 */
package br.com.jalvalor.icpm.mobile.exceptions;

/**
 * Exce\u00e7\u00e3o de leitura em um recordStore
 * 
 */
public class RecordReadException extends RecordException {

    private static final long serialVersionUID = 1L;
    public RecordReadException(String text, Throwable cause) {
        super(text, cause);
    }
    public RecordReadException(String text) {
        super(text);
    }

}
