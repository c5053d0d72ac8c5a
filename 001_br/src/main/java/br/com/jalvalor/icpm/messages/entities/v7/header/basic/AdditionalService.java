/*
 * Enumerated value type whose allowed codes are the four constants 0 to 3. They are collected in
 * VALUES and handed to the base class by both constructors.
 */
package br.com.jalvalor.icpm.messages.entities.v7.header.basic;

import br.com.jalvalor.icpm.messages.base.types.asn1.ENUMERATED;

public class AdditionalService extends ENUMERATED {

	public static final int DUMMY = 0x00;
	public static final int OFFLINE_SIGNATURE = 0x01;
	public static final int AET_DRIVER = 0x02;
	public static final int KASPERSKY = 0x0003;

	public static final int[] VALUES = { DUMMY, OFFLINE_SIGNATURE, AET_DRIVER,
		KASPERSKY };

	public AdditionalService() {
		super(VALUES);
	}

	public AdditionalService(int value) {
		super(value, VALUES);
	}
}
