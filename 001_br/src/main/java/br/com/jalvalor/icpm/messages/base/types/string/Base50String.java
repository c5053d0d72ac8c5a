package br.com.jalvalor.icpm.messages.base.types.string;

/**
 * Base-50 string: the first 50 characters of the 2nd alphabet, those of Base30String plus the
 * digits and $%()*+-/:=
 */
public class Base50String extends BaseString {

	public Base50String() {
		super(50, ALPHABET_2_INDEX);
	}

	public Base50String(String str) {
		this();
		setString(str);
	}
}
