/*
 * Contract for signing a precomputed Hash with a private key and checking a signature of it with
 * the matching public key.
 */
package br.com.jalvalor.icpm.crypto.factories.engines;

import br.com.jalvalor.icpm.crypto.Hash;

import esec.security.GeneralSecurityException;
import esec.security.PrivateKey;
import esec.security.PublicKey;

public interface SignatureEngine {
    byte[] sign(Hash hash, PrivateKey privateKey) throws GeneralSecurityException;

    boolean verify(Hash hash, byte[] signed, PublicKey publicKey) throws GeneralSecurityException;
}
