/*
 * Carries the reply to a revocation confirmation: a certificate id and a revocation mode code.
 * Unlike the sibling bodies, its no-argument constructor fills both fields with
 * default-constructed objects instead of leaving them null, and doDecode later replaces them. Both
 * fields are written and read in one fixed order with no preamble. equals and hashCode use the
 * same two fields.
 */
package br.com.jalvalor.icpm.messages.entities.body;

import br.com.jalvalor.icpm.messages.base.Body;
import br.com.jalvalor.icpm.messages.base.types.asn1.Sequence;
import br.com.jalvalor.icpm.messages.base.util.Codec;
import br.com.jalvalor.icpm.messages.entities.body.basic.RevocationMode;
import br.com.jalvalor.icpm.messages.entities.simple.CertificateId;
import br.com.jalvalor.icpm.per.unaligned.Preamble;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import esec.print.PrintUtil;

public class ConfirmRevocationResponseBody extends Sequence implements Body {
	private CertificateId certificateId;
	private RevocationMode revocationMode;

	public ConfirmRevocationResponseBody() {
		super();

		// Starting with non-null values means the getters of a fresh instance return objects, not
		// null. equals and hashCode then work on those default objects.
		certificateId = new CertificateId();
		revocationMode = new RevocationMode();
	}

	public ConfirmRevocationResponseBody(final int certificateId, final int revocationMode) {
		super();

		this.certificateId = new CertificateId(certificateId);
		this.revocationMode = new RevocationMode(revocationMode);
	}

	@Override
	public Preamble getPreamble() {
		return null;
	}

	@Override
	protected void doEncode(final UperOutputStream out) {
		// The id goes first and the mode second, and doDecode reads them in that same order.
		Codec.encode(out, certificateId);
		Codec.encode(out, revocationMode);
	}

	@Override
	protected void doDecode(final UperInputStream in, final Preamble preamble) {
		certificateId = (CertificateId) Codec.decode(in, CertificateId.class);
		revocationMode = (RevocationMode) Codec.decode(in, RevocationMode.class);
	}

	public CertificateId getCertificateId() {
		return certificateId;
	}

	public void setCertificateId(final CertificateId certificateId) {
		this.certificateId = certificateId;
	}

	public RevocationMode getRevocationMode() {
		return revocationMode;
	}

	public void setRevocationMode(final RevocationMode revocationMode) {
		this.revocationMode = revocationMode;
	}

	@Override
	public String toString() {
		return toString(0);
	}

	@Override
	public String toString(final int level) {
		return PrintUtil.header(this.getClass())
				+ PrintUtil.attribute(level, "certificateId", certificateId)
				+ PrintUtil.attribute(level, "revocationMode", revocationMode)
				+ PrintUtil.footer(level);
	}

	@Override
	public int hashCode() {
		final int prime = 31;

		// With both fields null the result is 31, then 31 * 31 = 961. Each non-null field adds its
		// own hash at its step.
		int result = prime + ((certificateId == null) ? 0 : certificateId.hashCode());
		result = prime * result + ((revocationMode != null) ? revocationMode.hashCode() : 0);

		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		// certificateId is checked first and returns false on a mismatch; revocationMode alone
		// decides result.
		boolean result = true;

		if (this != obj) {
			if (obj == null) {
				result = false;
			} else if (getClass() != obj.getClass()) {
				result = false;
			} else {
				final ConfirmRevocationResponseBody other = (ConfirmRevocationResponseBody) obj;

				if (certificateId == null) {
					if (other.certificateId != null) {
						return false;
					}
				} else if (!certificateId.equals(other.certificateId)) {
					return false;
				}

				if (revocationMode == null) {
					if (other.revocationMode != null) {
						result = false;
					}
				} else if (!revocationMode.equals(other.revocationMode)) {
					result = false;
				}
			}
		}

		return result;
	}
}
