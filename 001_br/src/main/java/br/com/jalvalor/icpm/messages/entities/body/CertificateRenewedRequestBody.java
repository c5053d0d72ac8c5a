/*
 * Carries the body of a certificate-renewal request: a certificate id, subject and issuer names, a
 * serial, a validity window and, optionally, the id of an older revoked certificate. Values come
 * in either through the convenience constructor, which wraps plain Java values, or through
 * doDecode, which fills the fields from an unaligned PER stream. doEncode writes the fields back
 * in that same fixed order. getPreamble is built from the optional last field alone, and decoding
 * hands the preamble it receives only to that field. equals, hashCode and toString all cover the
 * same seven fields.
 */
package br.com.jalvalor.icpm.messages.entities.body;

import br.com.jalvalor.icpm.messages.base.Body;
import br.com.jalvalor.icpm.messages.base.types.TextualType;
import br.com.jalvalor.icpm.messages.base.types.asn1.Sequence;
import br.com.jalvalor.icpm.messages.base.types.asn1.UTCTime;
import br.com.jalvalor.icpm.messages.base.types.string.FlexString;
import br.com.jalvalor.icpm.messages.base.util.Codec;
import br.com.jalvalor.icpm.messages.entities.simple.CertificateId;
import br.com.jalvalor.icpm.per.unaligned.Preamble;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import esec.print.PrintUtil;

import java.util.Calendar;

public class CertificateRenewedRequestBody extends Sequence implements Body {
	private CertificateId certificateId;
	private FlexString subjectDN;
	private FlexString issuerDN;
	private FlexString serial;
	private UTCTime notBefore;
	private UTCTime notAfter;
	/**
	 * Null when there is no revoked predecessor. It is the only field that is treated as optional:
	 * it alone feeds the preamble, and it alone is encoded and decoded with an extra argument.
	 */
	private CertificateId oldCertificateIdRevoked;

	/**
	 * Leaves every field null so that doDecode can fill them from a stream.
	 */
	public CertificateRenewedRequestBody() {
		super();
	}

	public CertificateRenewedRequestBody(int certificateId, String subjectDN,
			String issuerDN, String serial, Calendar notBefore, Calendar notAfter,
			int oldCertificateId) {
		super();

		this.certificateId = new CertificateId(certificateId);
		this.subjectDN = new FlexString(subjectDN);
		this.issuerDN = new FlexString(issuerDN);
		this.serial = new FlexString(serial);
		this.notBefore = new UTCTime(notBefore);
		this.notAfter = new UTCTime(notAfter);
		// A negative id means there is no revoked predecessor certificate
		this.oldCertificateIdRevoked = oldCertificateId < 0 ? null : new CertificateId(oldCertificateId);
	}

	@Override
	public Preamble getPreamble() {
		// The array holds only oldCertificateIdRevoked, so the preamble depends on that field
		// alone. The six mandatory fields never appear in it.
		return Preamble.ofSequence(new Object[] { oldCertificateIdRevoked }, null);
	}

	@Override
	protected void doEncode(final UperOutputStream out) {
		// Write order is wire order. doDecode must read the same seven fields in exactly this
		// sequence, or each later field would be read from the wrong position in the stream.
		Codec.encode(out, certificateId);
		Codec.encode(out, subjectDN);
		Codec.encode(out, issuerDN);
		Codec.encode(out, serial);
		Codec.encode(out, notBefore);
		Codec.encode(out, notAfter);
		// Only the optional field goes through the three-argument encode, with a null extra
		// argument.
		Codec.encode(out, oldCertificateIdRevoked, null);
	}

	@Override
	protected void doDecode(final UperInputStream in, final Preamble preamble) {
		certificateId = (CertificateId) Codec.decode(in, CertificateId.class);
		subjectDN = (FlexString) Codec.decode(in, FlexString.class);
		issuerDN = (FlexString) Codec.decode(in, FlexString.class);
		serial = (FlexString) Codec.decode(in, FlexString.class);
		notBefore = (UTCTime) Codec.decode(in, UTCTime.class);
		notAfter = (UTCTime) Codec.decode(in, UTCTime.class);
		// Unlike the six fields before it, this one is decoded with the preamble passed into
		// doDecode. That preamble is the reading-side match of getPreamble.
		oldCertificateIdRevoked = (CertificateId) Codec.decode(in, CertificateId.class, preamble);
	}

	public CertificateId getCertificateId() {
		return certificateId;
	}

	public void setCertificateId(final CertificateId certificateId) {
		this.certificateId = certificateId;
	}

	/**
	 * Returned as TextualType although it is stored and set as FlexString. The same holds for
	 * getIssuerDN and getSerial.
	 */
	public TextualType getSubjectDN() {
		return subjectDN;
	}

	public void setSubjectDN(final FlexString subjectDN) {
		this.subjectDN = subjectDN;
	}

	public TextualType getIssuerDN() {
		return issuerDN;
	}

	public void setIssuerDN(final FlexString issuerDN) {
		this.issuerDN = issuerDN;
	}

	public TextualType getSerial() {
		return serial;
	}

	public void setSerial(final FlexString serial) {
		this.serial = serial;
	}

	public UTCTime getNotBefore() {
		return notBefore;
	}

	public void setNotBefore(final UTCTime notBefore) {
		this.notBefore = notBefore;
	}

	public UTCTime getNotAfter() {
		return notAfter;
	}

	public void setNotAfter(final UTCTime notAfter) {
		this.notAfter = notAfter;
	}

	public CertificateId getOldCertificateIdRevoked() {
		return oldCertificateIdRevoked;
	}

	public void setOldCertificateIdRevoked(final CertificateId oldCertificateIdRevoked) {
		this.oldCertificateIdRevoked = oldCertificateIdRevoked;
	}

	@Override
	public String toString() {
		return toString(0);
	}

	@Override
	public String toString(final int level) {
		// level is passed to every attribute and to the footer, but not to the header.
		return PrintUtil.header(this.getClass())
				+ PrintUtil.attribute(level, "certificateId", certificateId)
				+ PrintUtil.attribute(level, "subjectDN", subjectDN)
				+ PrintUtil.attribute(level, "issuerDN", issuerDN)
				+ PrintUtil.attribute(level, "serial", serial)
				+ PrintUtil.attribute(level, "notBefore", notBefore)
				+ PrintUtil.attribute(level, "notAfter", notAfter)
				+ PrintUtil.attribute(level, "oldCertificateIdRevoked", oldCertificateIdRevoked)
				+ PrintUtil.footer(level);
	}

	@Override
	public int hashCode() {
		// Uses the usual 31-multiplier hash over the same seven fields that equals compares, and
		// null fields add 0. Any change to the set of fields must be made in both methods, or
		// equal objects could hash differently.
		final int prime = 31;

		int result = prime + ((certificateId == null) ? 0 : certificateId.hashCode());
		result = prime * result + ((issuerDN == null) ? 0 : issuerDN.hashCode());
		result = prime * result + ((notAfter == null) ? 0 : notAfter.hashCode());
		result = prime * result + ((notBefore == null) ? 0 : notBefore.hashCode());
		result = prime * result + ((oldCertificateIdRevoked == null) ? 0 : oldCertificateIdRevoked.hashCode());
		result = prime * result + ((subjectDN == null) ? 0 : subjectDN.hashCode());
		result = prime * result + ((serial != null) ? serial.hashCode() : 0);

		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		// Fields are compared in the order hashCode mixes them. The first mismatch returns false
		// at once; only the last field, serial, goes through result.
		boolean result = true;

		if (this != obj) {
			if (obj == null) {
				result = false;
			} else if (getClass() != obj.getClass()) {
				result = false;
			} else {
				final CertificateRenewedRequestBody other = (CertificateRenewedRequestBody) obj;

				if (certificateId == null) {
					if (other.certificateId != null) {
						return false;
					}
				} else if (!certificateId.equals(other.certificateId)) {
					return false;
				}

				if (issuerDN == null) {
					if (other.issuerDN != null) {
						return false;
					}
				} else if (!issuerDN.equals(other.issuerDN)) {
					return false;
				}

				if (notAfter == null) {
					if (other.notAfter != null) {
						return false;
					}
				} else if (!notAfter.equals(other.notAfter)) {
					return false;
				}

				if (notBefore == null) {
					if (other.notBefore != null) {
						return false;
					}
				} else if (!notBefore.equals(other.notBefore)) {
					return false;
				}

				if (oldCertificateIdRevoked == null) {
					if (other.oldCertificateIdRevoked != null) {
						return false;
					}
				} else if (!oldCertificateIdRevoked.equals(other.oldCertificateIdRevoked)) {
					return false;
				}

				if (subjectDN == null) {
					if (other.subjectDN != null) {
						return false;
					}
				} else if (!subjectDN.equals(other.subjectDN)) {
					return false;
				}

				if (serial == null) {
					if (other.serial != null) {
						result = false;
					}
				} else if (!serial.equals(other.serial)) {
					result = false;
				}
			}
		}

		return result;
	}

}
