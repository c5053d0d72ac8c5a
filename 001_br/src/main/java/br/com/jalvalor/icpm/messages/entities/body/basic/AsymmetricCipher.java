/*
 * Models a choice of asymmetric key algorithm and size as an integer code from 0 to 7: three RSA
 * sizes first, then five ECC sizes. It maps between that code and an algorithm name plus a key
 * strength in bits. The private static code-to-strength table is shared by the instance accessors
 * and by the static factory. Adding a code means updating the constants, VALUES, that table, the
 * family checks and the factory together.
 */
package br.com.jalvalor.icpm.messages.entities.body.basic;

import br.com.jalvalor.icpm.messages.base.types.asn1.ENUMERATED;

public class AsymmetricCipher extends ENUMERATED {
	/**
	 * Constante que representa o algoritmo de chave publica
	 * assimetrica RSA com a forca de 1024 bits.
	 */
	public static final int RSA1024 = 0;
	public static final int RSA2048 = 1;
	public static final int RSA4096 = 2;
	
	public static final int ECC128 = 3;
	public static final int ECC196 = 4;
	public static final int ECC256 = 5;
	public static final int ECC384 = 6;
	public static final int ECC512 = 7;
	
	/**
	 * Both constructors pass this to the superclass as the list of permitted codes, in the same
	 * order as the constants above.
	 */
	public static final int[] VALUES = {0, 1, 2, 3, 4, 5, 6, 7};  // RSA1024,RSA2048, RSA4096, ECC128, ECC196, ECC256, ECC384, ECC512
	
	public AsymmetricCipher() {
		super(VALUES);
	}
	
	public AsymmetricCipher(final int value) {
		super(value, VALUES);
	}
	
	public boolean isRsa(){
		return ((getValue() == RSA1024) || (getValue() == RSA2048) || getValue() == RSA4096);
	}
	
	public boolean isEcc(){
		return ((getValue() == ECC128) ||
				(getValue() == ECC196) ||
				(getValue() == ECC256) ||
				(getValue() == ECC384) ||
				(getValue() == ECC512));
	}
	
	/**
	 * Looks up the bit size of the current code in the shared static table. For example, code 1
	 * gives 2048, and a code outside 0 to 7 gives -1.
	 */
	public int getStrenghtOfKey(){
		return getStrenghtOfKey(getValue());
	}
	
	public String getAlgorithmOfKey(){
		
		if (ECC128 == getValue() || ECC196 == getValue() || ECC256 == getValue() || ECC384 == getValue() || ECC512 == getValue()) {
			return "ECC";
		}
		else if (RSA1024 == getValue() || RSA2048 == getValue() || RSA4096 == getValue()) {
			return "RSA";
		}
		
		// Reached only when the current code is none of the eight constants.
		return null;
	}
	
	/**
	 * Reverse lookup: the name is matched ignoring case, then the strength is compared with each
	 * size of that family in turn. For example, ("rsa", 2048) returns code 1, while ("ECC", 1024)
	 * returns null because 1024 is only an RSA size. A null or unknown name also falls through to
	 * null.
	 */
	public static AsymmetricCipher getAsymmetricCipher(final String algorithmOfKey, final int strenghtOfKey){
		if ("RSA".equalsIgnoreCase(algorithmOfKey)) {
			if (strenghtOfKey == getStrenghtOfKey(RSA1024)) {
				return new AsymmetricCipher(RSA1024);
			}
			else if (strenghtOfKey == getStrenghtOfKey(RSA2048)) {
				return new AsymmetricCipher(RSA2048);				
			}
			else if (strenghtOfKey == getStrenghtOfKey(RSA4096)) {
				return new AsymmetricCipher(RSA4096);				
			}
		}
		else if ("ECC".equalsIgnoreCase(algorithmOfKey)){
			if (strenghtOfKey == getStrenghtOfKey(ECC128)) {
				return new AsymmetricCipher(ECC128);
			}
			else if (strenghtOfKey == getStrenghtOfKey(ECC196)) {
				return new AsymmetricCipher(ECC196);
			}
			else if (strenghtOfKey == getStrenghtOfKey(ECC256)) {
				return new AsymmetricCipher(ECC256);
			}
			else if (strenghtOfKey == getStrenghtOfKey(ECC384)) {
				return new AsymmetricCipher(ECC384);
			}
			else if (strenghtOfKey == getStrenghtOfKey(ECC512)) {
				return new AsymmetricCipher(ECC512);
			}
		}
		
		return null;
	}
	
	private static int getStrenghtOfKey(final int value){
		if (ECC128 == value) {
			return 128;
		}
		else if (ECC196 == value) {
			return 196;
		}
		else if (ECC256 == value) {
			return 256;
		}
		else if (ECC384 == value) {
			return 384;
		}
		else if (ECC512 == value) {
			return 512;
		}
		else if (RSA1024 == value) {
			return 1024;
		}
		else if (RSA2048 == value) {
			return 2048;
		}
		else if (RSA4096 == value) {
			return 4096;
		}
		else{
			// Sentinel for codes outside the eight constants; no listed size is negative, so
			// callers can tell it apart from a real strength.
			return -1;
		}
	}
}
