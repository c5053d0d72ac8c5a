package br.com.jalvalor.icpm.messages.base.types.numeric;

/**
 * Template parameter number of 16 bits. TemplateParam.of picks it by bit length, so it holds the
 * same unsigned range as Nat16.
 */
public class Int16 extends Nat16 {

	public Int16() {
		super();
	}

	public Int16(int value) {
		super(value);
	}
}
