package br.com.jalvalor.icpm.crypto.ecdsa;

import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.util.PublicKeyFactory;
import org.bouncycastle.crypto.util.SubjectPublicKeyInfoFactory;

import esec.security.PublicKey;
import esec.security.exceptions.InvalidKeyException;

import java.io.IOException;
import java.util.Arrays;

/**
 * Chave publica de curva eliptica.
 */
public class EsecECDSAPublicKey implements PublicKey {

    private ECPublicKeyParameters keyParameters;

    public EsecECDSAPublicKey(final ECPublicKeyParameters keyParameters) {
        this.keyParameters = keyParameters;
    }

    /**
     * The bytes are parsed as a DER SubjectPublicKeyInfo. Only IOException becomes
     * InvalidKeyException. A valid non-EC key fails the cast with ClassCastException.
     */
    public EsecECDSAPublicKey(final byte[] data) {
        try {
            this.keyParameters = (ECPublicKeyParameters) PublicKeyFactory.createKey(data);
        } catch (IOException e) {
            throw new InvalidKeyException("Not possible decode the key", e);
        }
    }

    @Override
    public byte[] getEncoded() {
        try {
            // SubjectPublicKeyInfo DER, the same form the byte[] constructor reads.
            return SubjectPublicKeyInfoFactory.createSubjectPublicKeyInfo(keyParameters).toASN1Primitive().getEncoded();
        } catch (IOException e) {
            throw new InvalidKeyException("Not possible encode the key", e);
        }
    }

    @Override
    public String getAlgorithm() {
        return "ECC";
    }

    @Override
    public String getFormat() {
        return "X.509";
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        String nl = System.getProperty("line.separator");

        buf.append("EC Public Key").append(nl);
        buf.append("             X: ").append(keyParameters.getQ().getAffineXCoord().toBigInteger().toString(16)).append(nl);
        buf.append("             Y: ").append(keyParameters.getQ().getAffineYCoord().toBigInteger().toString(16)).append(nl);

        return buf.toString();
    }

    /**
     * Keys are equal when their encodings are, so a decoded key equals the one it was encoded from.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof EsecECDSAPublicKey)) {
            return false;
        }
        return Arrays.equals(getEncoded(), ((EsecECDSAPublicKey) obj).getEncoded());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(getEncoded());
    }

    public ECPublicKeyParameters getKeyParameters() {
        return keyParameters;
    }
}
