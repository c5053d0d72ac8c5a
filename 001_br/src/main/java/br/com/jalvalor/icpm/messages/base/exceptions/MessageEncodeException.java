package br.com.jalvalor.icpm.messages.base.exceptions;

/**
 * Unchecked: a message or message part could not be encoded.
 */
public class MessageEncodeException extends MessageException {

	private static final long serialVersionUID = 1L;

	public MessageEncodeException(String message) {
		super(message, null);
	}

	public MessageEncodeException(String message, Throwable t) {
		super(message, t);
	}
}
