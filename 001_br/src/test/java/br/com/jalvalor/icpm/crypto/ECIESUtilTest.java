/*
 * Checks ECIESUtil's AES encryption between key pairs on the messages curve. The sender's private
 * key and the receiver's public key encrypt, and the receiver's private key and the sender's
 * public key decrypt back to the same bytes. assertRefused expects InvalidCipherTextException when
 * a third pair's private key is used, or when one bit of the ciphertext is changed.
 */
package br.com.jalvalor.icpm.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import br.com.jalvalor.icpm.crypto.factories.generator.key.EccKeyParameters;
import java.security.SecureRandom;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.junit.Test;

import esec.security.KeyPair;

public class ECIESUtilTest {

    @Test
    public void receiverDeciphersAndOthersAreRefused() throws Exception {
        SecureRandom random = new SecureRandom();
        KeyPair sender = ECIESUtil.generateTemporaryKeyPair(random, EccKeyParameters.MESSAGES_CURVE);
        KeyPair receiver = ECIESUtil.generateTemporaryKeyPair(random, EccKeyParameters.MESSAGES_CURVE);
        KeyPair other = ECIESUtil.generateTemporaryKeyPair(random, EccKeyParameters.MESSAGES_CURVE);
        byte[] data = "corpo da mensagem".getBytes();

        byte[] ciphered = ECIESUtil.aesCipher(data, sender.getPrivate(), receiver.getPublic());
        assertArrayEquals(data, ECIESUtil.aesDecipher(ciphered, receiver.getPrivate(), sender.getPublic()));

        assertRefused(ciphered, other, sender);
        byte[] changed = ciphered.clone();
        // Flips the low bit of the first byte, so decryption must fail even with the right keys.
        changed[0] ^= 1;
        assertRefused(changed, receiver, sender);
    }

    /**
     * The AssertionError from fail is not an InvalidCipherTextException, so it escapes the catch,
     * and a successful decipher fails the test.
     */
    private static void assertRefused(byte[] ciphered, KeyPair receiver, KeyPair sender) {
        try {
            ECIESUtil.aesDecipher(ciphered, receiver.getPrivate(), sender.getPublic());
            fail("deciphered");
        } catch (InvalidCipherTextException expected) {
        }
    }
}
