package br.com.jalvalor.icpm.mobile.wrappers;

import br.com.jalvalor.icpm.crypto.IcpmCertificate;
import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.base.types.string.FlexString;
import br.com.jalvalor.icpm.messages.entities.body.HandshakeRequestBody;
import br.com.jalvalor.icpm.messages.entities.header.ServerHeader;

/**
 * Wraps a handshake request message; the MSS certificate is decoded from the
 * server header.
 */
public class HandshakeMsgWrapper extends InputMsgWrapper {

	private IcpmCertificate mssCertificate;

	public HandshakeMsgWrapper(Message message) {
		super(message);
		// Decoded once when wrapped and reused by getMssId and getMssName. The header must be a
		// ServerHeader carrying a certificate, or construction fails.
		mssCertificate = IcpmCertificate.decode(((ServerHeader) message.getHeader()).getServerInfo()
				.getCertificate().getValue());
	}

	/**
	 * @return subject id of the MSS certificate
	 */
	public int getMssId() {
		return this.mssCertificate.getSubjectId();
	}

	/**
	 * @return common name of the MSS certificate
	 */
	public String getMssName() {
		return this.mssCertificate.getCommonName();
	}

	/**
	 * @return the hello text of the handshake request.
	 */
	public FlexString getHelloText() {
		// Returned as the body holds it, without unwrapping.
		return ((HandshakeRequestBody) getBody()).getHelloText();
	}

}
