/*
 * Checks password-based private-key encryption. A key generated on the ICP-Brasil curve is
 * encrypted with a password and salt. Decrypting with the same pair must give the key's encoding
 * as returned by rpad, not the bare encoding. A password differing in its last digit makes
 * decryptData throw InvalidCipherTextException.
 */
package br.com.jalvalor.icpm.crypto;

import static org.junit.Assert.assertArrayEquals;

import br.com.jalvalor.icpm.crypto.factories.generator.key.EccKeyParameters;
import java.security.SecureRandom;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.junit.Test;

import esec.security.PrivateKey;

public class CryptoHelperTest {

    private final PrivateKey key = ECIESUtil.generateTemporaryKeyPair(new SecureRandom(), EccKeyParameters.ICPBR_CURVE).getPrivate();
    private final byte[] salt = { 1, 2, 3, 4, 5, 6, 7, 8 };

    @Test
    public void passwordEncryptedKeyComesBackPadded() throws Exception {
        byte[] encrypted = CryptoHelper.encryptPrivateKey("1234".toCharArray(), salt, key);
        // The expected value is the padded encoding, because decryptData returns the key bytes
        // padded.
        assertArrayEquals(CryptoHelper.rpad(key.getEncoded()), CryptoHelper.decryptData("1234".toCharArray(), salt, encrypted));
    }

    @Test(expected = InvalidCipherTextException.class)
    public void wrongPasswordIsRefused() throws Exception {
        byte[] encrypted = CryptoHelper.encryptPrivateKey("1234".toCharArray(), salt, key);
        CryptoHelper.decryptData("1235".toCharArray(), salt, encrypted);
    }
}
