package br.com.jalvalor.icpm.messages.base.exceptions;

import esec.lang.EsecRuntimeException;

/**
 * Unchecked base of the message protocol's exceptions.
 */
public class MessageException extends EsecRuntimeException {

	private static final long serialVersionUID = 1L;

	public MessageException(String message, Throwable t) {
		super(message, t);
	}
}
