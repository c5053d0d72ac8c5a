package br.com.jalvalor.icpm.messages.base.types.string;

/**
 * Base-30 string: the first 30 characters of the 2nd alphabet, \0, capital letters, space, comma
 * and dot.
 */
public class Base30String extends BaseString {

	public Base30String() {
		super(30, ALPHABET_2_INDEX);
	}

	public Base30String(String str) {
		this();
		setString(str);
	}
}
