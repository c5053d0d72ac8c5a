/*
 * Holds an authentication octet string that may be absent, plus an algorithm number, and reads and
 * writes them as a UPER sequence. getPreamble lists the optional field, and doDecode passes the
 * preamble it receives only to that field's decode. Both encode and decode walk the fields in the
 * ASN.1 order. As a ContextualBinaryType it exposes the authentication bytes as its value and the
 * algorithm number as its type.
 */
package br.com.jalvalor.icpm.messages.entities.header.basic;

import br.com.jalvalor.icpm.messages.base.types.ContextualBinaryType;
import br.com.jalvalor.icpm.messages.base.types.asn1.OctetString;
import br.com.jalvalor.icpm.messages.base.types.asn1.Sequence;
import br.com.jalvalor.icpm.messages.base.util.Codec;
import br.com.jalvalor.icpm.per.unaligned.Preamble;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import esec.print.PrintUtil;

/*
SEQUENCE {
      authentication OCTET STRING OPTIONAL,
      authAlgorithm AuthAlgorithm}
 */
@SuppressWarnings("serial")
public class AuthInfo extends Sequence implements ContextualBinaryType {

	private OctetString authentication;
	private AuthAlgorithm authAlgorithm;

	public AuthInfo() {

	}

	public AuthInfo(OctetString authentication, AuthAlgorithm authAlgorithm) {
		this.authentication = authentication;
		this.authAlgorithm = authAlgorithm;
	}

	/**
	 * Field order must match the ASN.1 definition and doDecode, since UPER carries no tags. The
	 * optional field uses the three-argument encode form.
	 */
	@Override
	protected void doEncode(UperOutputStream out) {
		Codec.encode(out, this.authentication, null);
		Codec.encode(out, this.authAlgorithm);
	}

	/**
	 * Only the optional authentication field receives the preamble. authAlgorithm is mandatory and
	 * is decoded without it.
	 */
	@Override
	protected void doDecode(UperInputStream in, Preamble preamble) {
		this.authentication = (OctetString) Codec.decode(in, OctetString.class, preamble);
		this.authAlgorithm = (AuthAlgorithm) Codec.decode(in, AuthAlgorithm.class);
	}

	public OctetString getAuthentication() {
		return authentication;
	}

	public void setAuthentication(OctetString authentication) {
		this.authentication = authentication;
	}

	public AuthAlgorithm getAuthAlgorithm() {
		return authAlgorithm;
	}

	public void setAuthAlgorithm(AuthAlgorithm authAlgorithm) {
		this.authAlgorithm = authAlgorithm;
	}

	public String toString() {
		return toString(0);
	}

	public String toString(int indent) {
		StringBuilder buffer = new StringBuilder(PrintUtil.header(getClass()));
		buffer.append(PrintUtil.attribute(indent, "authentication", authentication));
		buffer.append(PrintUtil.attribute(indent, "authAlgorithm", authAlgorithm));
		buffer.append(PrintUtil.footer(indent));
		return buffer.toString();
	}

	/**
	 * Null fields count as 0, so an empty AuthInfo hashes to 31*(31*1+0)+0 = 961. It uses the same
	 * two fields that equals checks.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((authAlgorithm == null) ? 0 : authAlgorithm.hashCode());
		result = prime * result + ((authentication == null) ? 0 : authentication.hashCode());
		return result;
	}

	/**
	 * Compares exact classes, so a subclass instance never equals an AuthInfo. Two null fields
	 * count as equal.
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AuthInfo other = (AuthInfo) obj;
		if (authAlgorithm == null) {
			if (other.authAlgorithm != null)
				return false;
		}
		else if (!authAlgorithm.equals(other.authAlgorithm))
			return false;
		if (authentication == null) {
			if (other.authentication != null)
				return false;
		}
		else if (!authentication.equals(other.authentication))
			return false;
		return true;
	}

	/**
	 * Lists only authentication, because it is the sole OPTIONAL component.
	 */
	protected Preamble getPreamble() {
		return Preamble.ofSequence(new Object[] { authentication }, null);
	}

	/**
	 * Returns the value array of authentication directly. Throws NullPointerException if
	 * authentication is unset.
	 */
	@Override
	public byte[] getValue() {
		return this.getAuthentication().value;
	}

	/**
	 * Throws NullPointerException if authAlgorithm is unset.
	 */
	@Override
	public int getType() {
		return this.getAuthAlgorithm().getValue();
	}
}
