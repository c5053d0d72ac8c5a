package br.com.jalvalor.icpm.messages.base.types.numeric;

import br.com.jalvalor.icpm.messages.base.types.IntegralType;
import br.com.jalvalor.icpm.messages.base.types.MessagePart;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

/**
 * Natural number of 8 bits, 0 to 255, written as a constrained integer.
 */
public class Nat8 implements MessagePart, IntegralType {

	private int value;

	public Nat8() {
	}

	/**
	 * Not checked here; a value out of range is refused when encoded.
	 */
	public Nat8(int value) {
		this.value = value;
	}

	public void encode(UperOutputStream out) {
		out.writeInt(value, 0, 255);
	}

	public MessagePart decode(UperInputStream in) {
		value = in.readInt(0, 255);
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
		return value == ((Nat8) obj).value;
	}

	public String toString() {
		return toString(0);
	}

	public String toString(int tabs) {
		return String.valueOf(value);
	}
}
