package br.com.jalvalor.icpm.messages.base.types.string;

import br.com.jalvalor.icpm.messages.base.types.MessagePart;

/**
 *
 *Defines a CompacString.
 *
 */
public interface CompactString extends MessagePart {

	/**
	 *
	 * Converts the decoded value into a String.
	 *
	 * @return Decoded CompatString value
	 */
	public String getString();

}
