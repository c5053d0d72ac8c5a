/*
 * NetworkException subtype built from a text and a cause, both passed unchanged.
 */
package br.com.jalvalor.icpm.mobile.exceptions;

public class NetworkIoException extends NetworkException {

    private static final long serialVersionUID = 1L;

    public NetworkIoException(String text, Throwable cause) {
        super(text, cause);
    }

}
