/*
 * Generates RSA key pairs with Bouncy Castle from the modulus length in RsaKeyParameters. It wraps
 * the public and CRT private parts in the library's RSA key types. Symmetric key generation is not
 * supported.
 */
package br.com.jalvalor.icpm.crypto.factories.generator.key;

import br.com.jalvalor.icpm.crypto.rsa.EsecRSAPrivateCrtKey;
import br.com.jalvalor.icpm.crypto.rsa.EsecRSAPublicKey;
import java.math.BigInteger;
import java.security.SecureRandom;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.generators.RSAKeyPairGenerator;
import org.bouncycastle.crypto.params.RSAKeyGenerationParameters;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;

import esec.security.Key;
import esec.security.KeyPair;

public class RsaKeysGenerator implements KeysGenerator {
    private SecureRandom random;

    public RsaKeysGenerator(SecureRandom rng) {
        this.random = rng;
    }

    public KeyPair generateKeyPair(KeyParameters kp) {
        RsaKeyParameters jkp = (RsaKeyParameters)kp;
        // Uses public exponent 65537 and prime-test certainty 30; the SecureRandom supplied at
        // construction drives the prime search.
        RSAKeyGenerationParameters rkgp = new RSAKeyGenerationParameters(BigInteger.valueOf(65537L), this.random, jkp.getKeyLength(), 30);
        RSAKeyPairGenerator gen = new RSAKeyPairGenerator();
        gen.init(rkgp);
        AsymmetricCipherKeyPair keyPair = gen.generateKeyPair();
        EsecRSAPublicKey publicKey = new EsecRSAPublicKey((RSAKeyParameters)keyPair.getPublic());
        // The generator's private key is the CRT form, which RsaSignatureEngine expects when it
        // casts the private key.
        EsecRSAPrivateCrtKey privateKey = new EsecRSAPrivateCrtKey((RSAPrivateCrtKeyParameters)keyPair.getPrivate());
        return new esec.security.KeyPair(publicKey, privateKey);
    }

    public esec.security.Key generateKey(int key_bit_length) {
        throw new IllegalStateException("Algorithm RSA doesn't have symmetric keys");
    }
}
