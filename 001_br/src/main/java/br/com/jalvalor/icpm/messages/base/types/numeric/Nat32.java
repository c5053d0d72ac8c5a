package br.com.jalvalor.icpm.messages.base.types.numeric;

import br.com.jalvalor.icpm.messages.base.types.MessagePart;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

/**
 * Natural number of 32 bits, 0 to 0xFFFFFFFF, written as a constrained integer.
 */
public class Nat32 extends Natural {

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
}
