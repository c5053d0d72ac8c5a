package br.com.jalvalor.icpm.mobile.exceptions;

import esec.lang.EsecRuntimeException;

/**
 * Unchecked failure of a record store; base of the record read and write exceptions.
 */
public class RecordException extends EsecRuntimeException {

    private static final long serialVersionUID = 1L;

    public RecordException(String text, Throwable cause) {
        super(text, cause);
    }
    public RecordException(String text) {
        super(text);
    }

}
