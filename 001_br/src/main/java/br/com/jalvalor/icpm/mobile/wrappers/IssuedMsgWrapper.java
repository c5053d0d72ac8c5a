/*
 * Declares the fields of an issued certificate notice that the new and renewed certificate
 * wrappers supply: the id, the revoked predecessor's id, issuer and subject names, validity dates,
 * serial, encoded bytes, parsed entry, algorithm and strength.
 */
package br.com.jalvalor.icpm.mobile.wrappers;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.mobile.signer.PublicKeyStoreEntry;

import java.util.Calendar;

public abstract class IssuedMsgWrapper extends InputMsgWrapper {

	IssuedMsgWrapper(Message message) {
		super(message);
	}

	/* Issued Cert Message Wrapper */
	public abstract int getCertificateId();

	public abstract int getOldCertificateIdRevoked();

	public abstract String getIssuerCn();

	public abstract String getSubjectCn();

	public abstract Calendar getNotBefore();

	public abstract Calendar getNotAfter();

	public abstract String getSerial();

	public abstract byte[] getCertificateEncoded();

	public abstract PublicKeyStoreEntry getCertificate();

	public abstract String getAlgorithm();

	public abstract int getStrength();

}
