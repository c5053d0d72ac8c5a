/*
 * Parent of the write-side record errors, such as the not-persisted case; text and optional cause
 * go unchanged to RecordException.
 */
package br.com.jalvalor.icpm.mobile.exceptions;

/**
 * Exce\u00e7\u00e3o de escrita em um recordStore
 * 
 */
public class RecordWriteException extends RecordException {

    private static final long serialVersionUID = 1L;
    public RecordWriteException(String text, Throwable cause) {
        super(text, cause);
    }
    public RecordWriteException(String text) {
        super(text);
    }

}
