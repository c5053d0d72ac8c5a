/*
 * Reads the id of the certificate to renew, either from a wrapped message or, through the static
 * certificateIdOf, from a bare message.
 */
package br.com.jalvalor.icpm.mobile.wrappers;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.body.RenewCertificateRequestBody;

public class RenewalMsgWrapper extends InputMsgWrapper {

	public RenewalMsgWrapper(Message message) {
		super(message);
	}

	public int getCertificateId() {
		return ((RenewCertificateRequestBody) getBody()).getCertificateId().getValue();
	}

	/**
	 * Returns -1 for any type value other than 13, before the body is ever cast.
	 */
	public static int certificateIdOf(Message message) {
		// only messages of type 13 carry a RenewCertificateRequestBody
		if (typeOf(message).getValue() != 13)
			return -1;

		return ((RenewCertificateRequestBody) message.getBody()).getCertificateId().getValue();
	}

}
