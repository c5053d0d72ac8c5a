/*
 * ASN.1 ENUMERATED type for the symmetric cipher. Its allowed values 0 to 2 sit in VALUES and pass
 * to the base class from both constructors.
 */
package br.com.jalvalor.icpm.messages.entities.header.basic;

import br.com.jalvalor.icpm.messages.base.types.asn1.ENUMERATED;

/*
   SymmetricCipher ::= ENUMERATED {
      none(0),
      aes128(1),
      aes256(2),
      ...
   }
 */
@SuppressWarnings("serial")
public class SymmetricCipher extends ENUMERATED {

	public static final int NONE = 0;
	public static final int AES128 = 1;
	public static final int AES256 = 2;

	/**
	 * Keep this array in step with the constants above.
	 */
	public static final int[] VALUES = { NONE, AES128, AES256 };

	public SymmetricCipher() {
		super(VALUES);
	}

	public SymmetricCipher(int value) {
		super(value, VALUES);
	}
}
