/*
 * Wraps a fault response and reads its fault code once in the constructor, so a body of the wrong
 * type fails at construction rather than later.
 */
package br.com.jalvalor.icpm.mobile.wrappers;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.body.FaultResponseBody;

public class FaultMsgWrapper extends InputMsgWrapper {

	private int faultCode;

	public FaultMsgWrapper(Message message) {
		super(message);
		faultCode = ((FaultResponseBody) getBody()).getFaultCode().getValue();
	}

	public int getFaultCode() {
		return faultCode;
	}

}
