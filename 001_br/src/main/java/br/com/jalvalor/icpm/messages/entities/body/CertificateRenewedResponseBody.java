/*
 * Holds the body of the reply to a certificate-renewal request, which is a single certificate id.
 * doEncode and doDecode write and read that one field with no preamble, and equals and hashCode
 * depend on it alone.
 */
package br.com.jalvalor.icpm.messages.entities.body;

import br.com.jalvalor.icpm.messages.base.Body;
import br.com.jalvalor.icpm.messages.base.types.asn1.Sequence;
import br.com.jalvalor.icpm.messages.base.util.Codec;
import br.com.jalvalor.icpm.messages.entities.simple.CertificateId;
import br.com.jalvalor.icpm.per.unaligned.Preamble;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import esec.print.PrintUtil;

public class CertificateRenewedResponseBody extends Sequence implements Body {
	/**
	 * Null after the no-argument constructor until doDecode or setCertificateId assigns it.
	 */
	private CertificateId certificateId;

	public CertificateRenewedResponseBody() {
		super();
	}

	public CertificateRenewedResponseBody(final int certificateId) {
		super();
		this.certificateId = new CertificateId(certificateId);
	}

	@Override
	public Preamble getPreamble() {
		// The body has no optional fields, so no preamble is supplied.
		return null;
	}

	@Override
	protected void doEncode(final UperOutputStream out) {
		Codec.encode(out, certificateId);
	}

	@Override
	protected void doDecode(final UperInputStream in, final Preamble preamble) {
		certificateId = (CertificateId) Codec.decode(in, CertificateId.class);
	}

	public CertificateId getCertificateId() {
		return certificateId;
	}

	public void setCertificateId(final CertificateId certificateId) {
		this.certificateId = certificateId;
	}

	@Override
	public String toString() {
		return toString(0);
	}

	@Override
	public String toString(final int level) {
		return PrintUtil.header(this.getClass())
				+ PrintUtil.attribute(level, "certificateId", certificateId)
				+ PrintUtil.footer(level);
	}

	@Override
	public int hashCode() {
		final int prime = 31;

		// A null id gives 31, so every empty instance shares one hash. This matches equals, which
		// treats two null ids as equal.
		return prime + ((certificateId == null) ? 0 : certificateId.hashCode());
	}

	@Override
	public boolean equals(final Object obj) {
		boolean result = true;

		if (this != obj) {
			if (obj == null) {
				result = false;
			} else if (getClass() != obj.getClass()) {
				result = false;
			} else {
				final CertificateRenewedResponseBody other = (CertificateRenewedResponseBody) obj;

				if (certificateId == null) {
					if (other.certificateId != null) {
						result = false;
					}
				} else if (!certificateId.equals(other.certificateId)) {
					result = false;
				}
			}
		}

		return result;
	}
}
