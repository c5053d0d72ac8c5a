/*
 * Supplies the generation fields of BaseGenerationMsgWrapper from a
 * PendingGenerateAndRegisterResponseBody. The RSA and ECC flags and the key strength come from its
 * key type, and the subject and issuer names come from its own fields.
 */
package br.com.jalvalor.icpm.mobile.wrappers;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.body.PendingGenerateAndRegisterResponseBody;

public class PendingGenerateAndRegisterMsgWrapper extends BaseGenerationMsgWrapper {

	public PendingGenerateAndRegisterMsgWrapper(Message message) {
		super(message);
	}

	/**
	 * Each call reads the body again; nothing is cached.
	 */
	public boolean isRsa() {
		return ((PendingGenerateAndRegisterResponseBody) getBody()).getKeyType().isRsa();
	}

	public boolean isEcc() {
		return ((PendingGenerateAndRegisterResponseBody) getBody()).getKeyType().isEcc();
	}

	public int getStrengthOfKey() {
		return ((PendingGenerateAndRegisterResponseBody) getBody()).getKeyType()
				.getStrenghtOfKey();
	}

	public String getSubjectCN() {
		return ((PendingGenerateAndRegisterResponseBody) getBody()).getSubjectCN().getValue();
	}

	public String getIssuerCN() {
		return ((PendingGenerateAndRegisterResponseBody) getBody()).getIssuerCN().getValue();
	}

}
