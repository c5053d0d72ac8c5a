package br.com.jalvalor.icpm.messages.base.types.string;

/**
 * Base-95 string: the whole 2nd alphabet, letters of both cases, digits, space and punctuation.
 */
public class Base95String extends BaseString {

	public Base95String() {
		super(95, ALPHABET_2_INDEX);
	}

	public Base95String(String str) {
		this();
		setString(str);
	}
}
