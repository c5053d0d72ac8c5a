/*
 * Maps the algorithm-neutral IAlgorithmHandler operations onto elliptic-curve classes. Keys are
 * decoded through the EsecECDSA key constructors and encoded through each key's own getEncoded.
 * Key generation, CSR creation and signing go to EC and SHA256-with-ECDSA implementations, each
 * built with the caller's SecureRandom. Both symmetric-key methods throw IllegalStateException.
 * AlgorithmHandler.of returns a new instance of this class for code ECDSA (3).
 */
package br.com.jalvalor.icpm.crypto.factories;

import br.com.jalvalor.icpm.crypto.ecdsa.EsecECDSAPrivateKey;
import br.com.jalvalor.icpm.crypto.ecdsa.EsecECDSAPublicKey;
import br.com.jalvalor.icpm.crypto.factories.engines.AuthenticationEngine;
import br.com.jalvalor.icpm.crypto.factories.engines.EcdsaSignatureEngine;
import br.com.jalvalor.icpm.crypto.factories.engines.SignatureEngine;
import br.com.jalvalor.icpm.crypto.factories.generator.key.EccKeysGenerator;
import br.com.jalvalor.icpm.crypto.factories.generator.key.KeysGenerator;
import java.security.SecureRandom;

import esec.security.Key;
import esec.security.PrivateKey;
import esec.security.PublicKey;
import esec.security.csr.CsrGenerator;
import esec.security.csr.Sha256WithEcdsaCsrGenerator;

/**
 * Manipulador do algoritmo ECC.
 * 
 */
class EccAlgorithmHandler implements IAlgorithmHandler {

    @Override
    public PrivateKey decodePrivateKey(final byte[] privateBytes) {
        return new EsecECDSAPrivateKey(privateBytes);
    }

    @Override
    public byte[] encodePrivateKey(final PrivateKey privateKey) {
        // Accepts any PrivateKey and returns its own encoding without checking that it is an EC
        // key.
        return privateKey.getEncoded();
    }

    @Override
    public PublicKey decodePublicKey(final byte[] publicBytes) {
        // Delegates byte parsing and its failure handling to the EsecECDSAPublicKey constructor.
        return new EsecECDSAPublicKey(publicBytes);
    }

    @Override
    public byte[] encodePublicKey(final PublicKey publicKey) {
        return publicKey.getEncoded();
    }

    @Override
    public Key decodeSymmetricKey(final byte[] keyBytes) {
        // EC has no symmetric keys, so any symmetric-key request fails immediately.
        throw new IllegalStateException(
                "Algorithm ECDSA doesn't provide symmetric keys");
    }

    @Override
    public byte[] encodeSymmetricKey(final Key symmetricKey) {
        throw new IllegalStateException(
                "Algorithm ECDSA doesn't provide symmetric keys");
    }

    @Override
    public KeysGenerator getKeysGenerator(final SecureRandom random) {
        return new EccKeysGenerator(random);
    }

    @Override
    public CsrGenerator getCsrGenerator(final SecureRandom random) {
        return new Sha256WithEcdsaCsrGenerator(random);
    }

    @Override
    public SignatureEngine getSignatureEngine(final SecureRandom random) {
        return new EcdsaSignatureEngine(random);
    }

    @Override
    public AuthenticationEngine getAuthenticationEngine(final SecureRandom random) {
        // Authentication uses the same signature engine class as signing, with a new instance
        // returned on each call.
        return new EcdsaSignatureEngine(random);
    }

    @Override
    public int getAlgorithm() {
        // 3 is what AlgorithmHandler.indexOf returns for "EC", "ECC", "ECDSA" and
        // "SHA256withECDSA".
        return IAlgorithmHandler.ECDSA;
    }
}
