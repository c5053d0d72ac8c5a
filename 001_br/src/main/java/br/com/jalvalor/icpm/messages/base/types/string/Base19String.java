package br.com.jalvalor.icpm.messages.base.types.string;

/**
 * Base-19 string: the whole 1st alphabet, \0, digits, space and ,.-()/:
 */
public class Base19String extends BaseString {

	public Base19String() {
		super(19, ALPHABET_1_INDEX);
	}

	public Base19String(String str) {
		this();
		setString(str);
	}
}
