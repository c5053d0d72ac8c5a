/*
 * Groups two octet strings, a server certificate id and an optional user signing certificate id,
 * and encodes them as a UPER sequence. The first three fields are mandatory and are encoded and
 * decoded without the preamble; only userSignCert, last in order, uses it. getPreamble, doEncode
 * and doDecode must keep the fields in the same ASN.1 order. equals and hashCode cover all four
 * fields.
 */
package br.com.jalvalor.icpm.messages.entities.header.basic;

import br.com.jalvalor.icpm.messages.base.types.asn1.OctetString;
import br.com.jalvalor.icpm.messages.base.types.asn1.Sequence;
import br.com.jalvalor.icpm.messages.base.util.Codec;
import br.com.jalvalor.icpm.messages.entities.simple.CertificateId;
import br.com.jalvalor.icpm.per.unaligned.Preamble;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import esec.print.PrintUtil;

/*
TbsKey ::= SEQUENCE {
	eciesDigest		OCTET STRING,
	eciesPubKey		OCTET STRING,
	serverCert		CertificateId,
	userSignCert	CertificateId OPTIONAL }
 */
@SuppressWarnings("serial")
public class TbsKey extends Sequence {

	/**
	 * Package-private fields, open to direct access from this package.
	 */
	OctetString eciesDigest;
	OctetString eciesPubKey;
	CertificateId serverCert;
	CertificateId userSignCert;

	public TbsKey() {
	}

	public TbsKey(OctetString eciesDigest, OctetString eciesPubKey, CertificateId serverCert, CertificateId userSignCert) {
		this.eciesDigest = eciesDigest;
		this.eciesPubKey = eciesPubKey;
		this.serverCert = serverCert;
		this.userSignCert = userSignCert;
	}

	/**
	 * userSignCert is the sole OPTIONAL component, so it alone goes into the preamble array.
	 */
	@Override
	protected Preamble getPreamble() {
		return Preamble.ofSequence(new Object[] { userSignCert }, null);
	}

	/**
	 * The mandatory fields use the two-argument form, and only userSignCert uses the optional form
	 * with null.
	 */
	@Override
	protected void doEncode(UperOutputStream out) {
		Codec.encode(out, this.eciesDigest);
		Codec.encode(out, this.eciesPubKey);
		Codec.encode(out, this.serverCert);
		Codec.encode(out, this.userSignCert, null);
	}

	/**
	 * The preamble matters only for userSignCert. The three mandatory fields are read
	 * unconditionally in ASN.1 order.
	 */
	@Override
	protected void doDecode(UperInputStream in, Preamble preamble) {
		this.eciesDigest = (OctetString) Codec.decode(in, OctetString.class);
		this.eciesPubKey = (OctetString) Codec.decode(in, OctetString.class);
		this.serverCert = (CertificateId) Codec.decode(in, CertificateId.class);
		this.userSignCert = (CertificateId) Codec.decode(in, CertificateId.class, preamble);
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

	public String toString() {
		return toString(0);
	}

	public String toString(int indent) {
		StringBuilder buffer = new StringBuilder(PrintUtil.header(getClass()));
		buffer.append(PrintUtil.attribute(indent, "eciesDigest", eciesDigest));
		buffer.append(PrintUtil.attribute(indent, "eciesPubKey", eciesPubKey));
		buffer.append(PrintUtil.attribute(indent, "serverCert", serverCert));
		buffer.append(PrintUtil.attribute(indent, "userSignCert", userSignCert));
		buffer.append(PrintUtil.footer(indent));
		return buffer.toString();
	}

	/**
	 * Folds the four fields in declaration order, with null fields as 0. With all four null the
	 * result is 31^4 = 923521.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((eciesDigest == null) ? 0 : eciesDigest.hashCode());
		result = prime * result + ((eciesPubKey == null) ? 0 : eciesPubKey.hashCode());
		result = prime * result + ((serverCert == null) ? 0 : serverCert.hashCode());
		result = prime * result + ((userSignCert == null) ? 0 : userSignCert.hashCode());
		return result;
	}

	/**
	 * Requires an exact class match, and each field must be both null or equal for the result to
	 * be true.
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TbsKey other = (TbsKey) obj;
		if (eciesDigest == null) {
			if (other.eciesDigest != null)
				return false;
		}
		else if (!eciesDigest.equals(other.eciesDigest))
			return false;
		if (eciesPubKey == null) {
			if (other.eciesPubKey != null)
				return false;
		}
		else if (!eciesPubKey.equals(other.eciesPubKey))
			return false;
		if (serverCert == null) {
			if (other.serverCert != null)
				return false;
		}
		else if (!serverCert.equals(other.serverCert))
			return false;
		if (userSignCert == null) {
			if (other.userSignCert != null)
				return false;
		}
		else if (!userSignCert.equals(other.userSignCert))
			return false;
		return true;
	}
}
