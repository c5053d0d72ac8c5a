package br.com.jalvalor.icpm.messages.entities.template;

import br.com.jalvalor.icpm.messages.base.types.string.BaseString;

/**
 * Template base-45 string: the first 45 characters of the 3rd alphabet, the six escapes,
 * capital letters, space, comma, dot and digits.
 */
public class Base45String extends BaseString {

	public Base45String() {
		super(45, ALPHABET_3_INDEX);
	}

	public Base45String(String str) {
		this();
		setString(str);
	}
}
