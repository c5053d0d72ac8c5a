package br.com.jalvalor.icpm.messages.base.types.numeric;

/**
 * Template parameter number of 32 bits. TemplateParam.of picks it by bit length, so it holds the
 * same unsigned range as Nat32.
 */
public class Int32 extends Nat32 {

	public Int32() {
		super();
	}

	public Int32(int value) {
		super(value);
	}
}
