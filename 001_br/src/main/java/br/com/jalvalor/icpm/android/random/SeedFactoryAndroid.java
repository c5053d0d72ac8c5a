/*
 * Supplies 100 seed bytes per call from one SecureRandom kept for the object's lifetime.
 */
package br.com.jalvalor.icpm.android.random;

import br.com.jalvalor.icpm.mobile.platform.SeedFactory;

import java.security.SecureRandom;

public class SeedFactoryAndroid implements SeedFactory {
	SecureRandom seedGen = new SecureRandom();

	@Override
	public byte[] getBytes() {
		return seedGen.generateSeed(100);
	}

}
