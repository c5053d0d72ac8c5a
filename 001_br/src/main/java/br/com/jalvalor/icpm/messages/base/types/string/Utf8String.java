/*
 * Holds a text value as a plain Java string and writes or reads it on the unaligned PER streams
 * through the shared string encoder and decoder utilities. Both directions pass the same fixed
 * argument 12. Any exception from those utilities is rethrown wrapped in the message encode or
 * decode exception, with the original as its cause. The value can come from the constructor, the
 * setter or decode. getString, getValue and toString all return it unchanged, and equality and
 * hash depend on it alone, with null handled.
 */
package br.com.jalvalor.icpm.messages.base.types.string;

import br.com.jalvalor.icpm.messages.base.exceptions.MessageDecodeException;
import br.com.jalvalor.icpm.messages.base.exceptions.MessageEncodeException;
import br.com.jalvalor.icpm.messages.base.types.MessagePart;
import br.com.jalvalor.icpm.per.unaligned.PERUnalignedDecoderUtils;
import br.com.jalvalor.icpm.per.unaligned.PERUnalignedEncoderUtils;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

/**
 * 
 * Represents a UTF8 String CompatString mask.
 * 
 */
public class Utf8String implements CompactString {

	/**
	 * 
	 * String value
	 * 
	 */
	private String value;

	/**
	 * 
	 * Default constructor.
	 * 
	 */
	public Utf8String() {
		super();
	}

	/**
	 * 
	 * Constructor of the class.
	 * 
	 * @param str
	 *            String
	 * 
	 */
	public Utf8String(String str) {
		super();
		this.value = str;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see br.com.jalvalor.icpm.messages.base.types.MessagePart#encode(br.com.jalvalor.icpm.per.unaligned.UperOutputStream)
	 */
	@Override
	public void encode(UperOutputStream os) {
		try {
			// The 12 here is paired with the 12 passed to decodeString in decode, so the two calls
			// must be changed together.
			PERUnalignedEncoderUtils.encodeString(this.value, os, 12);

		} catch (Exception e) {
			throw new MessageEncodeException("Cannot encode UTF8 time!", e);
		}
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see br.com.jalvalor.icpm.messages.base.types.MessagePart#decode(br.com.jalvalor.icpm.per.unaligned.UperInputStream)
	 */
	@Override
	public MessagePart decode(UperInputStream is) {
		try {
			// If decodeString throws, the assignment never runs and the previous value stays in
			// place.
			this.value = PERUnalignedDecoderUtils.decodeString(is, 12);
		} catch (Exception e) {
			throw new MessageDecodeException("Cannot decode UTF8 time!", e);
		}
		return this;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see br.com.jalvalor.icpm.messages.base.types.string.CompactString#getString()
	 */
	@Override
	public String getString() {
		return getValue();
	}

	/**
	 * 
	 * Returns the string.
	 * 
	 * @return String
	 */
	public String getValue() {
		return this.value;

	}

	/**
	 * 
	 * Set the string value
	 * 
	 * @param str
	 *            String
	 */
	public void setValue(String str) {
		this.value = str;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return this.toString(0);
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see br.com.jalvalor.icpm.messages.base.types.TextualType#toString(int)
	 */
	@Override
	public String toString(int level) {
		// This returns null when nothing has been set or decoded yet.
		return this.value;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((this.value == null) ? 0 : this.value.hashCode());
		return result;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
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
		Utf8String other = (Utf8String) obj;
		// Two instances whose values are both null count as equal, which matches hashCode mapping
		// a null value to 0.
		if (this.value == null) {
			if (other.value != null) {
				return false;
			}
		} else if (!this.value.equals(other.value)) {
			return false;
		}
		return true;
	}

}
