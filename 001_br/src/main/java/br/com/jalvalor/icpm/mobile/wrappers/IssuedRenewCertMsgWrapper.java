/*
 * Reads a renewed certificate notice from a CertificateRenewedRequestBody. The id, predecessor id,
 * names, dates and serial come from the body, while the encoded bytes, parsed entry, algorithm and
 * strength return null, null, an empty string and zero.
 */
package br.com.jalvalor.icpm.mobile.wrappers;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.body.CertificateRenewedRequestBody;
import br.com.jalvalor.icpm.mobile.signer.PublicKeyStoreEntry;

import java.util.Calendar;

public class IssuedRenewCertMsgWrapper extends IssuedMsgWrapper {

	/**
	 * Initialized after super(message) has set the message and cast only once, so a body of
	 * another type fails at construction.
	 */
	private final CertificateRenewedRequestBody body = (CertificateRenewedRequestBody) getBody();

	public IssuedRenewCertMsgWrapper(Message message) {
		super(message);
	}

	public int getCertificateId() {
		return body.getCertificateId().getValue();
	}

	public int getOldCertificateIdRevoked() {
		return body.getOldCertificateIdRevoked().getValue();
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

	/**
	 * The serial is read straight from the body, whereas the new-certificate wrapper takes it from
	 * the parsed entry.
	 */
	public String getSerial() {
		return body.getSerial().getValue();
	}

	/**
	 * A renewed body carries no certificate, so there are no encoded bytes to return.
	 */
	public byte[] getCertificateEncoded() {
		return null;
	}

	public PublicKeyStoreEntry getCertificate() {
		return null;
	}

	public String getAlgorithm() {
		return "";
	}

	public int getStrength() {
		return 0;
	}

}
