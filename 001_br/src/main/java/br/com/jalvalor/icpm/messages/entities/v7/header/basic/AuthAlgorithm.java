/*
 * Enumerated algorithm code with the allowed values 0 to 3 listed in VALUES; the no-argument
 * constructor passes only the table, the other also a chosen code.
 */
package br.com.jalvalor.icpm.messages.entities.v7.header.basic;

import br.com.jalvalor.icpm.messages.base.types.asn1.ENUMERATED;

public class AuthAlgorithm extends ENUMERATED {

	public static final int NONE									= 0x00;
	public static final int HMAC									= 0x01;
	public static final int RSA										= 0x02;
	public static final int ECDSA									= 0x03;

	public final static int[] VALUES = { NONE, HMAC, RSA, ECDSA };

	public AuthAlgorithm() {
		super(VALUES);
	}

	public AuthAlgorithm(final int value) {
		super(value, VALUES);
	}

}
