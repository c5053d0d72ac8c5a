/*
 * Four enumerated codes, 0 to 3, with VALUES given to ENUMERATED as the permitted set; one
 * constructor supplies only that set, the other a chosen value as well.
 */
package br.com.jalvalor.icpm.messages.entities.body.basic;

import br.com.jalvalor.icpm.messages.base.types.asn1.ENUMERATED;

public class DataType extends ENUMERATED {
	
	public static final int SHA = 0;
	public static final int MD5 = 1;
	public static final int WIRLPOOL = 2;
	public static final int RAW = 3;
	
	public static final int[] VALUES = { SHA, MD5, WIRLPOOL, RAW };
	
	public DataType() {
		super(VALUES);
	}
	
	public DataType(int value) {
		super(value, VALUES);
	}
}
