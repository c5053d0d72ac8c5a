/*
 * Groups two octet strings and two certificate ids and serialises them as a sequence through Codec
 * in declaration order: eciesDigest, eciesPubKey, serverCert, userSignCert. Only userSignCert is
 * named in getPreamble, and it is the one field encoded with the extra null argument and decoded
 * with the preamble. doDecode reads the four fields in exactly the order doEncode writes them, so
 * adding or moving a field means editing both methods. It also means editing getPreamble if the
 * field takes the preamble. The fields are package-private and can also be reached through plain
 * getters and setters.
 */
package br.com.jalvalor.icpm.messages.entities.v7.header.basic;

import br.com.jalvalor.icpm.messages.base.types.asn1.OctetString;
import br.com.jalvalor.icpm.messages.base.types.asn1.Sequence;
import br.com.jalvalor.icpm.messages.base.util.Codec;
import br.com.jalvalor.icpm.messages.v7.entities.simple.CertificateId;
import br.com.jalvalor.icpm.per.unaligned.Preamble;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import esec.print.PrintUtil;

public class TbsKey extends Sequence {

	/**
	 * Package-private, so other classes in this package can assign these directly; any of them may
	 * be null as far as hashCode and equals are concerned.
	 */
	OctetString eciesDigest;
	OctetString eciesPubKey;
	CertificateId serverCert;
	CertificateId userSignCert;


	public TbsKey() {}

	public TbsKey(OctetString eciesDigest, OctetString eciesPubKey, CertificateId serverCert,
			CertificateId userSignCert) {
		this.eciesDigest = eciesDigest;
		this.eciesPubKey = eciesPubKey;
		this.serverCert = serverCert;
		this.userSignCert = userSignCert;
	}

	/**
	 * Lists just userSignCert, the last field; the three earlier fields pass no preamble in either
	 * direction.
	 */
	@Override
	protected Preamble getPreamble() {
		return Preamble.ofSequence(new Object[] { userSignCert }, null);
	}

	@Override
	protected void doEncode(UperOutputStream out) {
		Codec.encode(out, eciesDigest);
		Codec.encode(out, eciesPubKey);
		Codec.encode(out, serverCert);
		Codec.encode(out, userSignCert, null);
	}

	/**
	 * The two OctetString reads are told apart only by position, so swapping them would exchange
	 * the digest and public key values.
	 */
	@Override
	protected void doDecode(UperInputStream in, Preamble preamble) {
		eciesDigest = (OctetString) Codec.decode(in, OctetString.class);
		eciesPubKey = (OctetString) Codec.decode(in, OctetString.class);
		serverCert = (CertificateId) Codec.decode(in, CertificateId.class);
		userSignCert = (CertificateId) Codec.decode(in, CertificateId.class, preamble);
	}

	public OctetString getEciesDigest() {
		return eciesDigest;
	}

	public void setEciesDigest(OctetString eciesDigest) {
		this.eciesDigest = eciesDigest;
	}

	public OctetString getEciesPubKey() {
		return eciesPubKey;
	}

	public void setEciesPubKey(OctetString eciesPubKey) {
		this.eciesPubKey = eciesPubKey;
	}

	public CertificateId getServerCert() {
		return serverCert;
	}

	public void setServerCert(CertificateId serverCert) {
		this.serverCert = serverCert;
	}

	public CertificateId getUserSignCert() {
		return userSignCert;
	}

	public void setUserSignCert(CertificateId userSignCert) {
		this.userSignCert = userSignCert;
	}

	@Override
	public String toString() {
		return toString(0);
	}

	@Override
	public String toString(int level) {
		StringBuilder b = new StringBuilder();

		b.append(PrintUtil.header(this.getClass()));
		b.append(PrintUtil.attribute(level, "eciesDigest", eciesDigest));
		b.append(PrintUtil.attribute(level, "eciesPubKey", eciesPubKey));
		b.append(PrintUtil.attribute(level, "serverCert", serverCert));
		b.append(PrintUtil.attribute(level, "userSignCert", userSignCert));
		b.append(PrintUtil.footer(level));

		return b.toString();
	}

	/**
	 * Folds the four fields in declaration order with multiplier 31; with all of them null the
	 * result is 31^4 = 923521.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = (prime * result) + ((eciesDigest == null) ? 0 : eciesDigest.hashCode());
		result = (prime * result) + ((eciesPubKey == null) ? 0 : eciesPubKey.hashCode());
		result = (prime * result) + ((serverCert == null) ? 0 : serverCert.hashCode());
		result = (prime * result) + ((userSignCert == null) ? 0 : userSignCert.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Exact class match, so a subclass never equals a TbsKey.
		if (getClass() != obj.getClass()) {
			return false;
		}
		TbsKey other = (TbsKey) obj;
		// For each field, null matches only null, otherwise the field's equals decides; the first
		// mismatch returns false.
		if (eciesDigest == null) {
			if (other.eciesDigest != null) {
				return false;
			}
		} else if (!eciesDigest.equals(other.eciesDigest)) {
			return false;
		}
		if (eciesPubKey == null) {
			if (other.eciesPubKey != null) {
				return false;
			}
		} else if (!eciesPubKey.equals(other.eciesPubKey)) {
			return false;
		}
		if (serverCert == null) {
			if (other.serverCert != null) {
				return false;
			}
		} else if (!serverCert.equals(other.serverCert)) {
			return false;
		}
		if (userSignCert == null) {
			if (other.userSignCert != null) {
				return false;
			}
		} else if (!userSignCert.equals(other.userSignCert)) {
			return false;
		}
		return true;
	}

}
