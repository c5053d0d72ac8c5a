/*
 * Creates random 32-byte HMAC keys from the given SecureRandom; key pairs are not supported.
 */
package br.com.jalvalor.icpm.crypto.factories.generator.key;

import java.security.SecureRandom;

import esec.security.Key;
import esec.security.KeyPair;
import esec.security.RawKey;

public class HmacKeyGenerator implements KeysGenerator {
    private SecureRandom random;

    public HmacKeyGenerator(SecureRandom random) {
        this.random = random;
    }

    public Key generateKey(int keyBitLength) {
        // keyBitLength is not read: generateKey(128) still returns 32 bytes, which is 256 bits.
        byte[] bytes = new byte[32];
        this.random.nextBytes(bytes);
        return new RawKey("HMAC", bytes);
    }

    public KeyPair generateKeyPair(KeyParameters kp) {
        throw new IllegalStateException("HMAC doesn't have key pairs");
    }
}
