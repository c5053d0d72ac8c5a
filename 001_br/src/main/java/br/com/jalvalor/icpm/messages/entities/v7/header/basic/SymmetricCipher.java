/*
 * Enumerated cipher code whose allowed values 0, 1 and 2 are listed in VALUES and passed to the
 * base by both constructors.
 */
package br.com.jalvalor.icpm.messages.entities.v7.header.basic;

import br.com.jalvalor.icpm.messages.base.types.asn1.ENUMERATED;

public class SymmetricCipher extends ENUMERATED {

	public static final int NONE = 0x00;
	public static final int AES128 = 0x01;
	public static final int AES256 = 0x02;

	public final static int[] VALUES = { NONE, AES128, AES256 };

	public SymmetricCipher() {
		super(VALUES);
	}

	public SymmetricCipher(final int value) {
		super(value, VALUES);
	}

}
