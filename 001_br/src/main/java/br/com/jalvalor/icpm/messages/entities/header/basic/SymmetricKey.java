/*
 * Wraps a TbsKey and an optional signature octet string, encoded as a UPER sequence. The mandatory
 * tbsKey is written and read first and the signature follows it. Only the signature's decode uses
 * the preamble built from getPreamble's list.
 */
package br.com.jalvalor.icpm.messages.entities.header.basic;

import br.com.jalvalor.icpm.messages.base.types.asn1.OctetString;
import br.com.jalvalor.icpm.messages.base.types.asn1.Sequence;
import br.com.jalvalor.icpm.messages.base.util.Codec;
import br.com.jalvalor.icpm.per.unaligned.Preamble;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import esec.print.PrintUtil;

/*
SymmetricKey ::= SEQUENCE{
      tbsKey TbsKey,
      signature OCTET STRING OPTIONAL}
 */
@SuppressWarnings("serial")
public class SymmetricKey extends Sequence {

	/**
	 * Package-private, so other classes in this package can read and set these fields directly.
	 */
	TbsKey tbsKey;
	OctetString signature;

	public SymmetricKey() {
	}

	public SymmetricKey(TbsKey tbsKey, OctetString signature) {
		this.tbsKey = tbsKey;
		this.signature = signature;
	}

	/**
	 * signature is the only OPTIONAL component.
	 */
	@Override
	protected Preamble getPreamble() {
		return Preamble.ofSequence(new Object[] { signature }, null);
	}

	/**
	 * tbsKey is mandatory and goes first. signature uses the optional form and must come second to
	 * match doDecode.
	 */
	@Override
	protected void doEncode(UperOutputStream out) {
		Codec.encode(out, this.tbsKey);
		Codec.encode(out, this.signature, null);
	}

	/**
	 * The preamble is forwarded only to the signature decode, since tbsKey is always present.
	 */
	@Override
	protected void doDecode(UperInputStream in, Preamble preamble) {
		this.tbsKey = (TbsKey) Codec.decode(in, TbsKey.class);
		this.signature = (OctetString) Codec.decode(in, OctetString.class, preamble);
	}

	public TbsKey getTbsKey() {
		return tbsKey;
	}

	public void setTbsKey(TbsKey tbsKey) {
		this.tbsKey = tbsKey;
	}

	public OctetString getSignature() {
		return signature;
	}

	public void setSignature(OctetString signature) {
		this.signature = signature;
	}

	public String toString() {
		return toString(0);
	}

	public String toString(int indent) {
		StringBuilder buffer = new StringBuilder(PrintUtil.header(getClass()));
		buffer.append(PrintUtil.attribute(indent, "tbsKey", tbsKey));
		buffer.append(PrintUtil.attribute(indent, "signature", signature));
		buffer.append(PrintUtil.footer(indent));
		return buffer.toString();
	}

	/**
	 * With both fields null the result is 961. It covers the same fields that equals compares.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((signature == null) ? 0 : signature.hashCode());
		result = prime * result + ((tbsKey == null) ? 0 : tbsKey.hashCode());
		return result;
	}

	/**
	 * Requires an exact class match, and null fields compare equal only to null.
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SymmetricKey other = (SymmetricKey) obj;
		if (signature == null) {
			if (other.signature != null)
				return false;
		}
		else if (!signature.equals(other.signature))
			return false;
		if (tbsKey == null) {
			if (other.tbsKey != null)
				return false;
		}
		else if (!tbsKey.equals(other.tbsKey))
			return false;
		return true;
	}
}
