/*
 * Handler for code HMAC (1) that supports only symmetric keys, key generation and authentication.
 * Every private-key, public-key, CSR and signature method throws IllegalStateException, so callers
 * must pick the operation by algorithm first. Symmetric keys are wrapped as a RawKey labelled
 * "HMAC" and are turned back into bytes through their getEncoded.
 */
package br.com.jalvalor.icpm.crypto.factories;

import br.com.jalvalor.icpm.crypto.factories.engines.AuthenticationEngine;
import br.com.jalvalor.icpm.crypto.factories.engines.HmacAuthenticationEngine;
import br.com.jalvalor.icpm.crypto.factories.engines.SignatureEngine;
import br.com.jalvalor.icpm.crypto.factories.generator.key.HmacKeyGenerator;
import br.com.jalvalor.icpm.crypto.factories.generator.key.KeysGenerator;
import java.security.SecureRandom;

import esec.security.Key;
import esec.security.PrivateKey;
import esec.security.PublicKey;
import esec.security.RawKey;
import esec.security.csr.CsrGenerator;

/**
 * Manipulador do algoritmo HMAC.
 * 
 */
class HmacAlgorithmHandler implements IAlgorithmHandler {

    @Override
    public PrivateKey decodePrivateKey(final byte[] privateBytes) {
        // HMAC works with a single shared secret, so both directions of private-key and public-key
        // conversion fail.
        throw new IllegalStateException("HMAC doesn't have private key");
    }

    @Override
    public byte[] encodePrivateKey(final PrivateKey privateKey) {
        throw new IllegalStateException("HMAC doesn't have private key");
    }

    @Override
    public PublicKey decodePublicKey(final byte[] publicBytes) {
        throw new IllegalStateException("HMAC doesn't have public key");
    }

    @Override
    public byte[] encodePublicKey(final PublicKey publicKey) {
        throw new IllegalStateException("HMAC doesn't have public key");
    }

    @Override
    public Key decodeSymmetricKey(final byte[] keyBytes) {
        // The bytes are wrapped as given; no length check is made here.
        return new RawKey("HMAC", keyBytes);
    }

    @Override
    public byte[] encodeSymmetricKey(final Key symmetricKey) {
        // Works on any Key passed in and does not check that it came from decodeSymmetricKey.
        return symmetricKey.getEncoded();
    }

    @Override
    public KeysGenerator getKeysGenerator(final SecureRandom random) {
        return new HmacKeyGenerator(random);
    }

    @Override
    public CsrGenerator getCsrGenerator(final SecureRandom random) {
        // Requests for a CSR or a signature engine fail because HMAC has no key pair to certify or
        // sign with.
        throw new IllegalStateException("HMAC doesn't generate CSR");
    }

    @Override
    public SignatureEngine getSignatureEngine(final SecureRandom random) {
        throw new IllegalStateException("HMAC doesn't generate signatures");
    }

    @Override
    public AuthenticationEngine getAuthenticationEngine(final SecureRandom random) {
        // Returns a new HmacAuthenticationEngine on each call; the engine is built without the
        // random source.
        return new HmacAuthenticationEngine();
    }

    @Override
    public int getAlgorithm() {
        return IAlgorithmHandler.HMAC;
    }

}
