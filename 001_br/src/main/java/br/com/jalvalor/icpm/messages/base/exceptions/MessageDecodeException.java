package br.com.jalvalor.icpm.messages.base.exceptions;

/**
 * Unchecked: a message or message part could not be decoded.
 */
public class MessageDecodeException extends MessageException {

	private static final long serialVersionUID = 1L;

	public MessageDecodeException(String message) {
		super(message, null);
	}

	public MessageDecodeException(String message, Throwable t) {
		super(message, t);
	}
}
