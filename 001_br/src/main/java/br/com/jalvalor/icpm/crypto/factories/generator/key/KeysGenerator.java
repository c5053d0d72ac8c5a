/*
 * Creates a symmetric key or, from parameters, an asymmetric key pair.
 */
package br.com.jalvalor.icpm.crypto.factories.generator.key;

import esec.security.Key;
import esec.security.KeyPair;

public interface KeysGenerator {
    Key generateKey(int keyBitLength);

    KeyPair generateKeyPair(KeyParameters parameters);
}
