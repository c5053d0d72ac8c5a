/*
 * Wraps a byte array as a message part written and read as an octet string through the UPER
 * streams, with equals, hashCode and printing all based on that array. decode returns this same
 * instance after setting the array.
 */
package br.com.jalvalor.icpm.messages.base.types.asn1;

import br.com.jalvalor.icpm.messages.base.types.BinaryType;
import br.com.jalvalor.icpm.messages.base.types.MessagePart;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import esec.print.PrintUtil;
import esec.util.Arrays;

/**
 * Implementação base para todos os tipos ASN.1 OCTET STRING.
 */
public class OctetString implements MessagePart, BinaryType {

	/**
	 * Stored as given, not copied.
	 */
	public byte[] value;

	public OctetString() {
	}

	public OctetString(byte[] value) {
		this.value = value;
	}

	public void encode(UperOutputStream out) {
		out.writeOctetString(value);
	}

	public MessagePart decode(UperInputStream in) {
		// Assigns a new array rather than filling the old one, so a byte[] handed to the
		// constructor is left as it was.
		value = in.readOctetString();
		return this;
	}

	public byte[] getValue() {
		return value;
	}

	public int hashCode() {
		return Arrays.hashCode(value);
	}

	/**
	 * Equal when the bytes are equal.
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		return Arrays.equals(value, ((OctetString) obj).value);
	}

	public String toString() {
		return toString(0);
	}

	public String toString(int tabs) {
		return PrintUtil.value(value);
	}
}
