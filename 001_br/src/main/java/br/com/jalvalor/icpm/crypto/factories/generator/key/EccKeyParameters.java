/*
 * Carries the name of the elliptic curve an EC key pair is generated on, which EccKeysGenerator
 * looks up by name.
 */
package br.com.jalvalor.icpm.crypto.factories.generator.key;

public class EccKeyParameters implements KeyParameters {
    public static final String ICPBR_CURVE = "brainpoolP256r1";
    public static final String MESSAGES_CURVE = "P-256";
    private final String curveName;

    public EccKeyParameters(String curveName) {
        this.curveName = curveName;
    }

    public String getCurveName() {
        return this.curveName;
    }
}
