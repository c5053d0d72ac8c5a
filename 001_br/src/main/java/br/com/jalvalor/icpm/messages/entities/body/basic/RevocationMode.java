/*
 * Three revocation modes, coded 0 to 2 and listed in VALUES in that order as the permitted set for
 * ENUMERATED.
 */
package br.com.jalvalor.icpm.messages.entities.body.basic;

import br.com.jalvalor.icpm.messages.base.types.asn1.ENUMERATED;

public class RevocationMode extends ENUMERATED {
	
	public static final int MOBILE_REVOCATION = 0;
	public static final int RA_REVOCATION = 1;
	public static final int DETECTED_REVOCATION = 2;

	public static final int[] VALUES = { 
		MOBILE_REVOCATION, 
		RA_REVOCATION,
		DETECTED_REVOCATION
	};
	
	public RevocationMode() {
		super(VALUES);
	}
	
	public RevocationMode(int value) {
		super(value, VALUES);
	}
}
