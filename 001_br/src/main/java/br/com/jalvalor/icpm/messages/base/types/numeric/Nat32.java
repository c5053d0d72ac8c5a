package br.com.jalvalor.icpm.messages.base.types.numeric;

import br.com.jalvalor.icpm.messages.base.types.IntegralType;
import br.com.jalvalor.icpm.messages.base.types.MessagePart;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

/**
 * Natural number of 32 bits, 0 to 0xFFFFFFFF, written as a constrained integer.
 */
public class Nat32 implements MessagePart, IntegralType {

	private int value;

	public Nat32() {
	}

	/**
	 * Not checked here; a negative value is refused when encoded, so the int covers 0 to 2^31 - 1
	 * of the range.
	 */
	public Nat32(int value) {
		this.value = value;
	}

	public void encode(UperOutputStream out) {
		out.writeLong(value, 0L, 0xFFFFFFFFL);
	}

	public MessagePart decode(UperInputStream in) {
		value = (int) in.readLong(0L, 0xFFFFFFFFL);
		return this;
	}

	public int getValue() {
		return value;
	}

	public int hashCode() {
		return value;
	}

	/**
	 * Equal only to the same class with the same value, so a CertificateId never equals a ServerId.
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		return value == ((Nat32) obj).value;
	}

	public String toString() {
		return toString(0);
	}

	public String toString(int tabs) {
		return String.valueOf(value);
	}
}
