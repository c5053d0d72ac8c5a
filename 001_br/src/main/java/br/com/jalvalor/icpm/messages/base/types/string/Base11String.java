package br.com.jalvalor.icpm.messages.base.types.string;

/**
 * Base-11 string: the first 11 characters of the 1st alphabet, the escape \0 and the digits.
 */
public class Base11String extends BaseString {

	public Base11String() {
		super(11, ALPHABET_1_INDEX);
	}

	public Base11String(String str) {
		this();
		setString(str);
	}
}
