/*
 * Base for ASN.1 ENUMERATED types that encodes the position of a value in a fixed list, not the
 * value itself. Subclasses pass the allowed list. encode looks the current value up in that list,
 * and decode maps the index it reads back to the list entry. The list is the contract shared by
 * both ends, and its order sets the wire index.
 */
package br.com.jalvalor.icpm.messages.base.types.asn1;

import br.com.jalvalor.icpm.messages.base.exceptions.MessageEncodeEnumException;
import br.com.jalvalor.icpm.messages.base.types.MessagePart;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import esec.util.Arrays;

/**
 * Implementação base para todos os tipos ASN.1 ENUMERATED.
 */
public abstract class ENUMERATED implements MessagePart {

	private int value;
	private int[] values;

	/**
	 * Leaves value at 0, which encode accepts only if 0 appears in values.
	 */
	protected ENUMERATED(int[] values) {
		this.values = values;
	}

	protected ENUMERATED(int value, int[] values) {
		this.value = value;
		this.values = values;
	}

	public void encode(UperOutputStream out) {
		// Example: with values {0, 5, 9} and value 5, the index is 1, and it is written with an
		// upper bound of 2.
		int index = Arrays.indexOf(this.values, this.getValue());
		if (index >= 0) {
			out.writeEnum(index, this.values.length - 1);
		} else {
			throw new MessageEncodeEnumException(getClass().getName(), this.getValue(), this.values);
		}
	}

	public MessagePart decode(UperInputStream in) {
		// Reads an index bounded by length-1 and turns it back into the stored value; for {0, 5,
		// 9}, index 2 gives 9.
		int decodedValue = in.readEnum(this.values.length - 1);
		this.value = this.values[decodedValue];
		return this;
	}

	public int getValue() {
		return this.value;
	}

	/**
	 * Any int is accepted here; a value missing from the list fails only later, in encode.
	 */
	public void setValue(int val) {
		this.value = val;
	}

	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + this.value;
		result = prime * result + Arrays.hashCode(this.values);
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final ENUMERATED other = (ENUMERATED) obj;
		if (this.value != other.value) {
			return false;
		}
		if (!Arrays.equals(this.values, other.values)) {
			return false;
		}
		return true;
	}

	public String toString() {
		return toString(0);
	}

	public String toString(int tab) {
		return String.valueOf(this.value);
	}
}
