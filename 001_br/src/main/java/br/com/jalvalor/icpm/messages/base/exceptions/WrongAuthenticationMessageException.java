/*
 * Decode error with a fixed message for a wrong authentication message, with or without a cause.
 */
package br.com.jalvalor.icpm.messages.base.exceptions;

public class WrongAuthenticationMessageException extends MessageDecodeException {

	private static final long serialVersionUID = 1L;

	public WrongAuthenticationMessageException() {
		super("Authentication message is wrong.");
	}

	public WrongAuthenticationMessageException(Throwable t) {
		super("Authentication message is wrong.", t);
	}

}
