/*
 * Carries the modulus length in bits that RsaKeysGenerator uses when generating an RSA key pair.
 */
package br.com.jalvalor.icpm.crypto.factories.generator.key;

public class RsaKeyParameters implements KeyParameters {
    public static final int ICPBR_KEYLENGTH = 2048;
    private final int keyLength;

    public RsaKeyParameters(int keyLength) {
        this.keyLength = keyLength;
    }

    public int getKeyLength() {
        return this.keyLength;
    }
}
