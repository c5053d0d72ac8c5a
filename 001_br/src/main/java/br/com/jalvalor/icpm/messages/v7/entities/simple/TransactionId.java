/*
 * A FlexString subtype storing the id as decimal text; getLong parses it back and throws
 * NumberFormatException on non-numeric text.
 */
package br.com.jalvalor.icpm.messages.v7.entities.simple;

import br.com.jalvalor.icpm.messages.base.types.string.FlexString;

public class TransactionId extends FlexString {

	public TransactionId() {
	}

	public TransactionId(String value) {
		super(value);
	}

	public TransactionId(long value) {
		super(Long.toString(value));
	}

	public long getLong() {
		return Long.parseLong(getValue());
	}
}
