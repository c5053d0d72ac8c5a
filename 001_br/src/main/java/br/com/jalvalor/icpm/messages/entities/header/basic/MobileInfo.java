/*
 * Pairs a mandatory user id with an optional symmetric key and converts them to and from UPER.
 * getPreamble lists the optional key, and the preamble given to doDecode goes only to the key's
 * decode. userId is always read first and the key after it, matching the ASN.1 order. equals and
 * hashCode both cover the same two fields.
 */
package br.com.jalvalor.icpm.messages.entities.header.basic;

import br.com.jalvalor.icpm.messages.base.types.asn1.Sequence;
import br.com.jalvalor.icpm.messages.base.util.Codec;
import br.com.jalvalor.icpm.messages.entities.simple.UserId;
import br.com.jalvalor.icpm.per.unaligned.Preamble;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import esec.print.PrintUtil;

/*
MobileInfo ::= SEQUENCE{
      userId UserId,
      symmetricKey SymmetricKey OPTIONAL}
 */
@SuppressWarnings("serial")
public class MobileInfo extends Sequence {

	private UserId userId;
	private SymmetricKey symmetricKey;

	public MobileInfo() {
	}

	public MobileInfo(UserId userId, SymmetricKey symmetricKey) {
		this.userId = userId;
		this.symmetricKey = symmetricKey;
	}

	/**
	 * symmetricKey is the only OPTIONAL component, so it is the only entry. Any new optional field
	 * must be added here in ASN.1 order.
	 */
	@Override
	protected Preamble getPreamble() {
		return Preamble.ofSequence(new Object[] { symmetricKey }, null);
	}

	/**
	 * userId must be written before symmetricKey; swapping them would break decoding of bytes laid
	 * out in ASN.1 order.
	 */
	@Override
	protected void doEncode(UperOutputStream out) {
		Codec.encode(out, this.userId);
		Codec.encode(out, this.symmetricKey, null);
	}

	@Override
	protected void doDecode(UperInputStream in, Preamble preamble) {
		this.userId = (UserId) Codec.decode(in, UserId.class);
		this.symmetricKey = (SymmetricKey) Codec.decode(in, SymmetricKey.class, preamble);
	}

	public UserId getUserId() {
		return userId;
	}

	public void setUserId(UserId userId) {
		this.userId = userId;
	}

	public SymmetricKey getSymmetricKey() {
		return symmetricKey;
	}

	public void setSymmetricKey(SymmetricKey symmetricKey) {
		this.symmetricKey = symmetricKey;
	}

	public String toString() {
		return toString(0);
	}

	public String toString(int indent) {
		StringBuilder buffer = new StringBuilder(PrintUtil.header(getClass()));
		buffer.append(PrintUtil.attribute(indent, "userId", userId));
		buffer.append(PrintUtil.attribute(indent, "symmetricKey", symmetricKey));
		buffer.append(PrintUtil.footer(indent));
		return buffer.toString();
	}

	/**
	 * With both fields null the result is 31*(31+0)+0 = 961.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((symmetricKey == null) ? 0 : symmetricKey.hashCode());
		result = prime * result + ((userId == null) ? 0 : userId.hashCode());
		return result;
	}

	/**
	 * Requires an exact class match, and a null field equals only a null field.
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MobileInfo other = (MobileInfo) obj;
		if (symmetricKey == null) {
			if (other.symmetricKey != null)
				return false;
		}
		else if (!symmetricKey.equals(other.symmetricKey))
			return false;
		if (userId == null) {
			if (other.userId != null)
				return false;
		}
		else if (!userId.equals(other.userId))
			return false;
		return true;
	}
}
