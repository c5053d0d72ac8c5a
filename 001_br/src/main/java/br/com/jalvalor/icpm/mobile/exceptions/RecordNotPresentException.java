/*
 * Read error for a record store that is absent. Both constructors pass the text, and the optional
 * cause, straight to RecordReadException.
 */
package br.com.jalvalor.icpm.mobile.exceptions;

/**
 * A RecordStore non encontrado na device
 * 
 */
public class RecordNotPresentException extends RecordReadException {

    private static final long serialVersionUID = -3672272046217003420L;

    public RecordNotPresentException(String text, Throwable cause) {
        super(text, cause);
    }
    public RecordNotPresentException(String text) {
        super(text);
    }

}
