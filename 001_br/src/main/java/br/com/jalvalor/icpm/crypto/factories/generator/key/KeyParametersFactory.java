/*
 * Builds the preset key settings for the IcpBr and messages cases, as RSA or EC parameters.
 */
package br.com.jalvalor.icpm.crypto.factories.generator.key;

public class KeyParametersFactory {
    public KeyParametersFactory() {
    }

    public static final KeyParameters getIcpBrRsaKeyParameters() {
        return new RsaKeyParameters(2048);
    }

    public static final KeyParameters getIcpBrEcdsaKeyParameters() {
        // Same curve name as EccKeyParameters.ICPBR_CURVE, written as a literal.
        return new EccKeyParameters("brainpoolP256r1");
    }

    /**
     * Algorithm code 2 gives RSA with 2048-bit keys, 3 gives EC on brainpoolP256r1, and any other
     * code throws IllegalArgumentException.
     */
    public static final KeyParameters getIcpBrKeyParameters(int keyAlgorithm) {
        switch(keyAlgorithm) {
            case 2:
                return getIcpBrRsaKeyParameters();
            case 3:
                return getIcpBrEcdsaKeyParameters();
            default:
                throw new IllegalArgumentException("The algorithm is invalid: " + keyAlgorithm);
        }
    }

    public static final KeyParameters getMessagesKeyParameters() {
        return new EccKeyParameters("P-256");
    }
}
