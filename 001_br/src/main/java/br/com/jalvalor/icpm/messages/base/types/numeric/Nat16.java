package br.com.jalvalor.icpm.messages.base.types.numeric;

import br.com.jalvalor.icpm.messages.base.types.MessagePart;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

/**
 * Natural number of 16 bits, 0 to 65535, written as a constrained integer.
 */
public class Nat16 extends Natural {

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
}
