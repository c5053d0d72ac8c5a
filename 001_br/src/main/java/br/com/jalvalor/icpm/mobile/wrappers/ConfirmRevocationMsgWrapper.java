/*
 * Reads the certificate id and revocation mode, casting the body to ConfirmRevocationResponseBody
 * on each call, so a message with another body type fails with ClassCastException.
 */
package br.com.jalvalor.icpm.mobile.wrappers;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.body.ConfirmRevocationResponseBody;
import br.com.jalvalor.icpm.messages.entities.body.basic.RevocationMode;

public class ConfirmRevocationMsgWrapper extends InputMsgWrapper {

	public ConfirmRevocationMsgWrapper(Message message) {
		super(message);
	}

	public int getCertificateId() {
		return ((ConfirmRevocationResponseBody) getBody()).getCertificateId().getValue();
	}

	public RevocationMode getRevocationMode() {
		return ((ConfirmRevocationResponseBody) getBody()).getRevocationMode();
	}

}
