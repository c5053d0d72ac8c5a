/*
 * Implements CipherEngine for ECDSA by delegating to EcdsaSignatureEngine. sign builds its engine
 * with the caller's SecureRandom. verify builds one with a fresh SecureRandom, logs a debug line
 * when the signature does not match, and returns the engine's result unchanged.
 */
package br.com.jalvalor.icpm.mobile.signer;

import br.com.jalvalor.icpm.crypto.Hash;
import br.com.jalvalor.icpm.crypto.factories.engines.EcdsaSignatureEngine;
import br.com.jalvalor.icpm.crypto.factories.engines.RsaSignatureEngine;
import br.com.jalvalor.icpm.mobile.log.Log;
import java.security.SecureRandom;

import esec.security.GeneralSecurityException;
import esec.security.PrivateKey;
import esec.security.PublicKey;

/**
 * Classe responsavel por executar o algoritmo de assinatura ECC.
 */
class EccCipherEngine implements CipherEngine {
	
	public byte[] sign(Hash hash, PrivateKey privateKey, SecureRandom random) throws GeneralSecurityException {
		Log.debug(this,"Signing hash with type " + hash.getType() + "...", null);
		// A new engine is created on each call, so no engine instance is shared between
		// signatures.
		return new EcdsaSignatureEngine(random).sign(hash, privateKey);
	}

	public boolean verify(Hash original, byte[] signed, PublicKey publicKey) throws GeneralSecurityException {
		Log.debug(this,"Verifying hash with type " + original.getType() + "...", null);
		boolean result = new EcdsaSignatureEngine(new SecureRandom()).verify(original, signed, publicKey);
		
		if (!result) {
			Log.debug(this,"Verify signature failed.");
		}
		return result;
	}	
	
}
