/*
 * Carries a TbsKey together with a signature octet string and serialises them as a sequence
 * through Codec, TbsKey first. The signature is the one field named in getPreamble, encoded with
 * an extra null argument and decoded with the preamble, so those three spots must stay in step.
 * The two fields are package-private, so classes in this package can read and write them without
 * the accessors.
 */
package br.com.jalvalor.icpm.messages.entities.v7.header.basic;

import br.com.jalvalor.icpm.messages.base.types.asn1.OctetString;
import br.com.jalvalor.icpm.messages.base.types.asn1.Sequence;
import br.com.jalvalor.icpm.messages.base.util.Codec;
import br.com.jalvalor.icpm.per.unaligned.Preamble;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import esec.print.PrintUtil;

public class SymmetricKey extends Sequence {

	/**
	 * Package-private; hashCode and equals treat a null here as a value of its own.
	 */
	TbsKey tbsKey;
	OctetString signature;

	public SymmetricKey() {}

	public SymmetricKey(TbsKey tbsKey, OctetString signature) {
		this.tbsKey = tbsKey;
		this.signature = signature;
	}

	@Override
	protected Preamble getPreamble() {
		return Preamble.ofSequence(new Object[] { signature }, null);
	}

	@Override
	protected void doEncode(UperOutputStream out) {
		Codec.encode(out, tbsKey);
		Codec.encode(out, signature, null);
	}

	/**
	 * Reads tbsKey before signature, matching doEncode; the preamble goes only to the signature.
	 */
	@Override
	protected void doDecode(UperInputStream in, Preamble preamble) {
		tbsKey = (TbsKey) Codec.decode(in, TbsKey.class);
		signature = (OctetString) Codec.decode(in, OctetString.class, preamble);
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

	@Override
	public String toString() {
		return toString(0);
	}

	@Override
	public String toString(int level) {
		StringBuilder b = new StringBuilder();

		b.append(PrintUtil.header(this.getClass()));
		b.append(PrintUtil.attribute(level, "tbsKey", tbsKey));
		b.append(PrintUtil.attribute(level, "signature", signature));
		b.append(PrintUtil.footer(level));

		return b.toString();
	}

	/**
	 * Signature is hashed first, then tbsKey; with both null the result is 961.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = (prime * result) + ((signature == null) ? 0 : signature.hashCode());
		result = (prime * result) + ((tbsKey == null) ? 0 : tbsKey.hashCode());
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
		// Exact class match required, so subclasses never compare equal.
		if (getClass() != obj.getClass()) {
			return false;
		}
		SymmetricKey other = (SymmetricKey) obj;
		if (signature == null) {
			if (other.signature != null) {
				return false;
			}
		} else if (!signature.equals(other.signature)) {
			return false;
		}
		if (tbsKey == null) {
			if (other.tbsKey != null) {
				return false;
			}
		} else if (!tbsKey.equals(other.tbsKey)) {
			return false;
		}
		return true;
	}

}
