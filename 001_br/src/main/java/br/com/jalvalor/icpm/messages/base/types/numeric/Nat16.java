package br.com.jalvalor.icpm.messages.base.types.numeric;

import br.com.jalvalor.icpm.messages.base.types.IntegralType;
import br.com.jalvalor.icpm.messages.base.types.MessagePart;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

/**
 * Natural number of 16 bits, 0 to 65535, written as a constrained integer.
 */
public class Nat16 implements MessagePart, IntegralType {

	private int value;

	public Nat16() {
	}

	/**
	 * Not checked here; a value out of range is refused when encoded.
	 */
	public Nat16(int value) {
		this.value = value;
	}

	public void encode(UperOutputStream out) {
		out.writeInt(value, 0, 65535);
	}

	public MessagePart decode(UperInputStream in) {
		value = in.readInt(0, 65535);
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
		return value == ((Nat16) obj).value;
	}

	public String toString() {
		return toString(0);
	}

	public String toString(int tabs) {
		return String.valueOf(value);
	}
}
