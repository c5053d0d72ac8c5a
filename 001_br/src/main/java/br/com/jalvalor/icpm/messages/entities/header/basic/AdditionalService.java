/*
 * ASN.1 ENUMERATED type for additional services. Its allowed integer values are fixed in VALUES,
 * and both constructors hand that array to the base class.
 */
package br.com.jalvalor.icpm.messages.entities.header.basic;

import br.com.jalvalor.icpm.messages.base.types.asn1.ENUMERATED;

/*
   AdditionalService ::= ENUMERATED {
      dummy(0),
      offlineSignature(1),
      aetDriver(2),
      kaspersky(3),
      ...
   }
 */
@SuppressWarnings("serial")
public class AdditionalService extends ENUMERATED {

	public static final int DUMMY = 0;
	public static final int OFFLINE_SIGNATURE = 1;
	public static final int AET_DRIVER = 2;
	public static final int KASPERSKY = 3;

	/**
	 * Allowed values in ascending order, 0 to 3. A new service needs both a constant above and an
	 * entry in this array.
	 */
	public static final int[] VALUES = new int[] {
		DUMMY,
		OFFLINE_SIGNATURE,
		AET_DRIVER,
		KASPERSKY
	};

	public AdditionalService() {
		super(VALUES);
	}

	public AdditionalService(int value) {
		super(value, VALUES);
	}

}
