/*
 * ASN.1 ENUMERATED type naming the authentication algorithm. Its allowed values 0 to 3 sit in
 * VALUES and reach the base class from both constructors.
 */
package br.com.jalvalor.icpm.messages.entities.header.basic;

import br.com.jalvalor.icpm.messages.base.types.asn1.ENUMERATED;

/*
   AuthAlgorithm ::= ENUMERATED {
      none(0),
      hmac(1),
      rsa(2),
      ecdsa(3),
      ...
   }
 */
@SuppressWarnings("serial")
public class AuthAlgorithm extends ENUMERATED {

	public static final int NONE = 0;
	public static final int HMAC = 1;
	public static final int RSA = 2;
	public static final int ECDSA = 3;

	/**
	 * Order matches the constants above. Keep the array and the constants in step when adding an
	 * algorithm.
	 */
	public static final int[] VALUES = new int[] {
		NONE,
		HMAC,
		RSA,
		ECDSA
	};

	public AuthAlgorithm() {
		super(VALUES);
	}

	public AuthAlgorithm(int value) {
		super(value, VALUES);
	}

}
