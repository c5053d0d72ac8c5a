/*
 * Maps the IAlgorithmHandler operations onto RSA classes, following the same pattern as the EC
 * handler. Private keys decode into the CRT form EsecRSAPrivateCrtKey and public keys into
 * EsecRSAPublicKey. Encoding uses each key's own getEncoded. Key generation, SHA256-with-RSA CSRs
 * and signing get the caller's SecureRandom. Symmetric-key methods throw IllegalStateException.
 * AlgorithmHandler.of returns a new instance for code RSA (2).
 */
package br.com.jalvalor.icpm.crypto.factories;

import br.com.jalvalor.icpm.crypto.factories.engines.AuthenticationEngine;
import br.com.jalvalor.icpm.crypto.factories.engines.RsaSignatureEngine;
import br.com.jalvalor.icpm.crypto.factories.engines.SignatureEngine;
import br.com.jalvalor.icpm.crypto.factories.generator.key.KeysGenerator;
import br.com.jalvalor.icpm.crypto.factories.generator.key.RsaKeysGenerator;
import br.com.jalvalor.icpm.crypto.rsa.EsecRSAPrivateCrtKey;
import br.com.jalvalor.icpm.crypto.rsa.EsecRSAPublicKey;
import java.security.SecureRandom;

import esec.security.Key;
import esec.security.PrivateKey;
import esec.security.PublicKey;
import esec.security.csr.CsrGenerator;
import esec.security.csr.Sha256WithRsaCsrGenerator;

/**
 * Manipulador do algoritmo RSA.
 *
 */
class RsaAlgorithmHandler implements IAlgorithmHandler {

  @Override
  public PrivateKey decodePrivateKey(final byte[] privateBytes) {
    // Private key bytes are always parsed into the CRT form of an RSA private key.
    return new EsecRSAPrivateCrtKey(privateBytes);
  }

  @Override
  public byte[] encodePrivateKey(final PrivateKey privateKey) {
    // Returns the key's own encoding without checking that the key is RSA.
    return privateKey.getEncoded();
  }

  @Override
  public PublicKey decodePublicKey(final byte[] publicBytes) {
    return new EsecRSAPublicKey(publicBytes);
  }

  @Override
  public byte[] encodePublicKey(final PublicKey publicKey) {
    return publicKey.getEncoded();
  }

  @Override
  public Key decodeSymmetricKey(final byte[] keyBytes) {
    // RSA has no symmetric keys, so both symmetric-key methods fail immediately.
    throw new IllegalStateException("Algorithm RSA doesn't provide symmetric keys");
  }

  @Override
  public byte[] encodeSymmetricKey(final Key symmetricKey) {
    throw new IllegalStateException("Algorithm RSA doesn't provide symmetric keys");
  }

  @Override
  public KeysGenerator getKeysGenerator(final SecureRandom random) {
    return new RsaKeysGenerator(random);
  }

  @Override
  public CsrGenerator getCsrGenerator(final SecureRandom random) {
    return new Sha256WithRsaCsrGenerator(random);
  }

  @Override
  public SignatureEngine getSignatureEngine(final SecureRandom random) {
    return new RsaSignatureEngine(random);
  }

  @Override
  public AuthenticationEngine getAuthenticationEngine(final SecureRandom random) {
    // Authentication and signing use the same engine class, with a fresh instance returned on each
    // call.
    return new RsaSignatureEngine(random);
  }

  @Override
  public int getAlgorithm() {
    // 2 is what AlgorithmHandler.indexOf returns for "RSA" and "SHA256withRSA".
    return IAlgorithmHandler.RSA;
  }

}
