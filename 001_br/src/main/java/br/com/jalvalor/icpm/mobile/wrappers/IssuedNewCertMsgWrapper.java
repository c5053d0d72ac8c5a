/*
 * Reads a newly issued certificate from a CertificateIssuedRequestBody and parses its bytes into a
 * PublicKeyStoreEntry once, at construction. Serial, algorithm and strength come from that entry,
 * and the rest come from the body.
 */
package br.com.jalvalor.icpm.mobile.wrappers;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.body.CertificateIssuedRequestBody;
import br.com.jalvalor.icpm.mobile.signer.PublicKeyStoreEntry;
import br.com.jalvalor.icpm.mobile.util.CertificateUtil;

import java.util.Calendar;

public class IssuedNewCertMsgWrapper extends IssuedMsgWrapper {

	/**
	 * Field initializers run after super(message) returns, so getBody() already sees the message.
	 * This field must stay declared above certificate, because the certificate initializer calls
	 * getSubjectCn, which reads body.
	 */
	private CertificateIssuedRequestBody body = (CertificateIssuedRequestBody) getBody();
	private PublicKeyStoreEntry certificate = CertificateUtil.convertToKeyStoreEntry(
			body.getCertificate().getValue(), getSubjectCn());

	public IssuedNewCertMsgWrapper(Message message) {
		super(message);
	}

	public int getCertificateId() {
		return body.getCertificateId().getValue();
	}

	public int getOldCertificateIdRevoked() {
		// Always -1 here, unlike the renewal wrapper, which reads this id from its body.
		return -1;
	}

	public String getIssuerCn() {
		return body.getIssuerDN().getValue();
	}

	public String getSubjectCn() {
		return body.getSubjectDN().getValue();
	}

	public Calendar getNotBefore() {
		return body.getNotBefore().getValue();
	}

	public Calendar getNotAfter() {
		return body.getNotAfter().getValue();
	}

	public String getSerial() {
		return certificate.getSerial();
	}

	public byte[] getCertificateEncoded() {
		return (body.getCertificate() != null) ? body.getCertificate().getValue() : null;
	}

	public PublicKeyStoreEntry getCertificate() {
		return certificate;
	}

	public String getAlgorithm() {
		return certificate.getAlgorithm();
	}

	public int getStrength() {
		return certificate.getStrength();
	}
}
