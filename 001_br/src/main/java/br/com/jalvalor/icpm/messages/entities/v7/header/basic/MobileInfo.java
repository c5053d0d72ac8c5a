/*
 * Pairs a user id with a SymmetricKey and serialises them as a sequence through Codec. The user id
 * is written and read first, then the key. The key alone is named in getPreamble, encoded with the
 * extra null argument and decoded with the preamble. Getters and setters give direct access to
 * both fields, and toString, hashCode and equals cover both.
 */
package br.com.jalvalor.icpm.messages.entities.v7.header.basic;

import br.com.jalvalor.icpm.messages.base.types.asn1.Sequence;
import br.com.jalvalor.icpm.messages.base.util.Codec;
import br.com.jalvalor.icpm.messages.v7.entities.simple.UserId;
import br.com.jalvalor.icpm.per.unaligned.Preamble;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import esec.print.PrintUtil;

public class MobileInfo extends Sequence {

	private UserId userId;
	private SymmetricKey symmetricKey;

	public MobileInfo() {}

	public MobileInfo(UserId userId, SymmetricKey symmetricKey) {
		this.userId = userId;
		this.symmetricKey = symmetricKey;
	}

	/**
	 * The object listed here must stay the same field that takes the null on encode and the
	 * preamble on decode.
	 */
	@Override
	protected Preamble getPreamble() {
		return Preamble.ofSequence(new Object[] { symmetricKey }, null);
	}

	@Override
	protected void doEncode(UperOutputStream out) {
		Codec.encode(out, userId);
		Codec.encode(out, symmetricKey, null);
	}

	/**
	 * Reads in the same order doEncode writes; swapping the two calls would feed the user id bytes
	 * to the key decoder.
	 */
	@Override
	protected void doDecode(UperInputStream in, Preamble preamble) {
		userId = (UserId) Codec.decode(in, UserId.class);
		symmetricKey = (SymmetricKey) Codec.decode(in, SymmetricKey.class, preamble);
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

	@Override
	public String toString() {
		return toString(0);
	}

	@Override
	public String toString(int level) {
		StringBuilder b = new StringBuilder();

		b.append(PrintUtil.header(this.getClass()));
		b.append(PrintUtil.attribute(level, "userId", userId)); //$NON-NLS-1$
		b.append(PrintUtil.attribute(level, "symmetricKey", symmetricKey)); //$NON-NLS-1$
		b.append(PrintUtil.footer(level));

		return b.toString();
	}

	/**
	 * Hashes symmetricKey first, then userId; with both null the result is 961.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = (prime * result) + ((symmetricKey == null) ? 0 : symmetricKey.hashCode());
		result = (prime * result) + ((userId == null) ? 0 : userId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same class, so subclasses never compare equal.
		if (getClass() != obj.getClass())
			return false;
		MobileInfo other = (MobileInfo) obj;
		if (symmetricKey == null) {
			if (other.symmetricKey != null)
				return false;
		} else if (!symmetricKey.equals(other.symmetricKey))
			return false;
		if (userId == null) {
			if (other.userId != null)
				return false;
		} else if (!userId.equals(other.userId))
			return false;
		return true;
	}

}
