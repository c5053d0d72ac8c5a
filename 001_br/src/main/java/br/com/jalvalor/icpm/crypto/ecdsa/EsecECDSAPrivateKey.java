/*
 * Wraps a Bouncy Castle ECPrivateKeyParameters as the program's PrivateKey type. It can be built
 * from ready parameters or from PKCS#8 bytes, and getEncoded turns the parameters back into PKCS#8
 * bytes that the byte-array constructor can read again. IOException in either direction is
 * rethrown as InvalidKeyException.
 */
package br.com.jalvalor.icpm.crypto.ecdsa;

import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.util.PrivateKeyFactory;
import org.bouncycastle.crypto.util.PrivateKeyInfoFactory;

import esec.security.PrivateKey;
import esec.security.exceptions.InvalidKeyException;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Chave privada de curva eliptica.
 * 
 */
public class EsecECDSAPrivateKey implements PrivateKey {
    private ECPrivateKeyParameters keyParameters;

    public EsecECDSAPrivateKey(final ECPrivateKeyParameters keyParameters) {
        this.keyParameters = keyParameters;
    }

    /**
     * The bytes are parsed as a PKCS#8 PrivateKeyInfo; padding after it is ignored. Only IOException becomes
     * InvalidKeyException. A valid non-EC key fails the cast with ClassCastException.
     */
    public EsecECDSAPrivateKey(final byte[] data) {
        try {
            this.keyParameters = (ECPrivateKeyParameters) PrivateKeyFactory.createKey(new ByteArrayInputStream(data));
        } catch (IOException e) {
            throw new InvalidKeyException("Not possible decode the key", e);
        }
    }

    @Override
    public byte[] getEncoded() {
        try {
            // createPrivateKeyInfo wraps the private value together with its curve description
            // into a PrivateKeyInfo, which is then serialized through its ASN.1 primitive form.
            return PrivateKeyInfoFactory.createPrivateKeyInfo(keyParameters).toASN1Primitive().getEncoded();
        } catch (IOException e) {
            throw new InvalidKeyException("Not possible encode the key", e);
        }
    }

    @Override
    public String getAlgorithm() {
        // "ECC" is one of the names that AlgorithmHandler.indexOf maps to the ECDSA code.
        return "ECC";
    }

    @Override
    public String getFormat() {
        return "PKCS#8";
    }

    @Override
    public String toString() {
        // The private value is never printed; the label is followed only by a fixed placeholder.
        StringBuffer buf = new StringBuffer();
        String nl = System.getProperty("line.separator");

        buf.append("EC Private Key").append(nl);
        buf.append("             S: ").append("[not shown]").append(nl);

        return buf.toString();
    }

    /**
     * Returns the held parameters object itself, so the caller and this key share it.
     */
    public ECPrivateKeyParameters getKeyParameters() {
        return keyParameters;
    }
}
