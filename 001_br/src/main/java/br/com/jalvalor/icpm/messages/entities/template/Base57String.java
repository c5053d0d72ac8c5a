package br.com.jalvalor.icpm.messages.entities.template;

import br.com.jalvalor.icpm.messages.base.types.string.BaseString;

/**
 * Template base-57 string: the first 57 characters of the 3rd alphabet, those of Base45String
 * plus $%()*+-/:=!"
 */
public class Base57String extends BaseString {

	public Base57String() {
		super(57, ALPHABET_3_INDEX);
	}

	public Base57String(String str) {
		this();
		setString(str);
	}
}
