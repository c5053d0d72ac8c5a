/*
 * Signs and verifies hashes with RSA by creating a new RsaSignatureEngine on each call, logging
 * the hash type first.
 */
package br.com.jalvalor.icpm.mobile.signer;

import br.com.jalvalor.icpm.crypto.Hash;
import br.com.jalvalor.icpm.crypto.factories.engines.RsaSignatureEngine;
import br.com.jalvalor.icpm.mobile.log.Log;
import java.security.SecureRandom;

import esec.security.GeneralSecurityException;
import esec.security.PrivateKey;
import esec.security.PublicKey;

/**
 * Implementation of the CipherEngine for the RSA algorithm.
 * 
 * 
 */
class RsaCipherEngine implements CipherEngine {

	@Override
	public byte[] sign(Hash hash, PrivateKey key, SecureRandom random) throws GeneralSecurityException {
		Log.debug(this, "Signing hash with type " + hash.getType() + "...", null);

		// Only signing gets the caller's SecureRandom; verification below builds its engine
		// without one.
		return new RsaSignatureEngine(random).sign(hash, key);
	}

	@Override
	public boolean verify(Hash original, byte[] signed, PublicKey key) throws GeneralSecurityException {
		Log.debug(this, "Verifying hash with type " + original.getType() + "...", null);

		boolean result = new RsaSignatureEngine().verify(original, signed, key);
		// A failed check is logged and returned as false; it is not thrown.
		if (!result)
			Log.debug(this, "Verify signature failed.");

		return result;
	}

}
