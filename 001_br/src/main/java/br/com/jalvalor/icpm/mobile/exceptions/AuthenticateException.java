/*
 * Unchecked error for a message that cannot be authenticated; the message's string form is
 * appended to the fixed text.
 */
package br.com.jalvalor.icpm.mobile.exceptions;

import br.com.jalvalor.icpm.messages.base.Message;

import esec.lang.EsecRuntimeException;

public class AuthenticateException extends EsecRuntimeException {

	private static final long serialVersionUID = 1L;

	public AuthenticateException(Message message) {
		super("This message can not be authenticated. " + message);
	}
}
