/*
 * Declares the key-generation fields that generation wrappers read from their own body types: RSA
 * and ECC flags, key strength, and subject and issuer common names.
 */
package br.com.jalvalor.icpm.mobile.wrappers;

import br.com.jalvalor.icpm.messages.base.Message;

public abstract class BaseGenerationMsgWrapper extends InputMsgWrapper {

	BaseGenerationMsgWrapper(Message message) {
		super(message);
	}

	public abstract boolean isRsa();

	public abstract boolean isEcc();

	public abstract int getStrengthOfKey();

	public abstract String getSubjectCN();

	public abstract String getIssuerCN();
}
