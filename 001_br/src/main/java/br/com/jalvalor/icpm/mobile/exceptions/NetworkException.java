package br.com.jalvalor.icpm.mobile.exceptions;

import esec.lang.EsecRuntimeException;

/**
 * Unchecked failure to talk to a server; base of NetworkIoException, NetworkClientException and
 * NetworkServerException.
 */
public class NetworkException extends EsecRuntimeException {

    private static final long serialVersionUID = 1L;

    public NetworkException(String text, Throwable cause) {
        super(text, cause);
    }
    public NetworkException(String text) {
        super(text);
    }

}
