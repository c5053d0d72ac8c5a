/*
 * Wraps one boolean as a message part that goes through the UPER streams' boolean read and write,
 * with equality by exact class and value. A default-constructed instance holds false until decode
 * sets it.
 */
package br.com.jalvalor.icpm.messages.base.types.asn1;

import br.com.jalvalor.icpm.messages.base.types.MessagePart;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

/**
 * Implementação base para todos os tipos ASN.1 BOOLEAN.
 */
public class BOOLEAN implements MessagePart {

	/**
	 * Shared instances, used as defaults; Preamble compares fields with them through equals.
	 */
	public static final BOOLEAN TRUE = new BOOLEAN(true);
	public static final BOOLEAN FALSE = new BOOLEAN(false);

	private boolean value;

	public BOOLEAN() {
	}

	public BOOLEAN(boolean value) {
		this.value = value;
	}

	public void encode(UperOutputStream out) {
		out.writeBoolean(value);
	}

	public MessagePart decode(UperInputStream in) {
		// Changes this instance in place and returns it, so decoding into the shared TRUE or FALSE
		// would alter them for every holder.
		value = in.readBoolean();
		return this;
	}

	public boolean getValue() {
		return value;
	}

	public int hashCode() {
		// These are the constants Boolean.hashCode uses, so equal values hash alike.
		return value ? 1231 : 1237;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		return value == ((BOOLEAN) obj).value;
	}

	public String toString() {
		return toString(0);
	}

	public String toString(int tabs) {
		return String.valueOf(value);
	}
}
