/*
 * Reads the same generation fields as the pending generate-and-register wrapper, but from a
 * PublicKeyRequestBody, so either message can be handled through BaseGenerationMsgWrapper.
 */
package br.com.jalvalor.icpm.mobile.wrappers;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.body.PublicKeyRequestBody;

public class PublicKeyMsgWrapper extends BaseGenerationMsgWrapper {

	public PublicKeyMsgWrapper(Message message) {
		super(message);
	}

	/**
	 * Both flags and the strength come from the same key type object in the body.
	 */
	public boolean isRsa() {
		return ((PublicKeyRequestBody) getBody()).getKeyType().isRsa();
	}

	public boolean isEcc() {
		return ((PublicKeyRequestBody) getBody()).getKeyType().isEcc();
	}

	public int getStrengthOfKey() {
		return ((PublicKeyRequestBody) getBody()).getKeyType().getStrenghtOfKey();
	}

	public String getSubjectCN() {
		return ((PublicKeyRequestBody) getBody()).getSubjectCN().getValue();
	}

	public String getIssuerCN() {
		return ((PublicKeyRequestBody) getBody()).getIssuerCN().getValue();
	}

}
