package br.com.jalvalor.icpm.messages.base.types.numeric;

/**
 * Template parameter number of 8 bits. TemplateParam.of picks it by bit length, so it holds the
 * same unsigned range as Nat8.
 */
public class Int8 extends Nat8 {

	public Int8() {
		super();
	}

	public Int8(int value) {
		super(value);
	}
}
