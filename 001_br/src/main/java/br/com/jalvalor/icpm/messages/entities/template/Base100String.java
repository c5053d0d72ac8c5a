package br.com.jalvalor.icpm.messages.entities.template;

import br.com.jalvalor.icpm.messages.base.types.string.BaseString;

/**
 * Template base-100 string: the whole 3rd alphabet, the six escapes, letters of both cases, digits,
 * space and punctuation.
 */
public class Base100String extends BaseString {

	public Base100String() {
		super(100, ALPHABET_3_INDEX);
	}

	public Base100String(String str) {
		this();
		setString(str);
	}
}
