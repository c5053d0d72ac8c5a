package br.com.jalvalor.icpm.messages.base.types.numeric;

import br.com.jalvalor.icpm.messages.base.types.MessagePart;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

/**
 * Natural number of 8 bits, 0 to 255, written as a constrained integer.
 */
public class Nat8 extends Natural {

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
}
