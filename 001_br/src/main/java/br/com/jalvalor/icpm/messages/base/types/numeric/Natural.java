package br.com.jalvalor.icpm.messages.base.types.numeric;

import br.com.jalvalor.icpm.messages.base.types.IntegralType;
import br.com.jalvalor.icpm.messages.base.types.MessagePart;

/**
 * What Nat8, Nat16 and Nat32 share: the value, and equality by class and value. Each writes its own
 * range.
 */
abstract class Natural implements MessagePart, IntegralType {

	protected int value;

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
		return value == ((Natural) obj).value;
	}

	public String toString() {
		return toString(0);
	}

	public String toString(int tabs) {
		return String.valueOf(value);
	}
}
