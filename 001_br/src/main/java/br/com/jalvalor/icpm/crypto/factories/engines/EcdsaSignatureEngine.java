/*
 * Signs and verifies with ECDSA through Bouncy Castle, offering both a hash-based interface and a
 * message-based one. sign and verify take a precomputed Hash and exchange signatures as
 * DER-encoded (r, s) pairs via StdDSAEncoder. authenticate and validate first hash the raw message
 * with SHA-256 and then delegate to sign and verify. Keys must be the library's ECDSA key
 * wrappers, since both paths cast to them.
 */
package br.com.jalvalor.icpm.crypto.factories.engines;

import br.com.jalvalor.icpm.common.DataTypes;
import br.com.jalvalor.icpm.crypto.CryptoHelper;
import br.com.jalvalor.icpm.crypto.Hash;
import br.com.jalvalor.icpm.crypto.ecdsa.EsecECDSAPrivateKey;
import br.com.jalvalor.icpm.crypto.ecdsa.EsecECDSAPublicKey;
import br.com.jalvalor.icpm.crypto.ecdsa.StdDSAEncoder;
import java.math.BigInteger;
import java.security.SecureRandom;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.ECDSASigner;

import esec.security.GeneralSecurityException;
import esec.security.Key;
import esec.security.PrivateKey;
import esec.security.PublicKey;

import java.io.IOException;

public class EcdsaSignatureEngine implements SignatureEngine, AuthenticationEngine {
    /**
     * Supplies the per-signature nonce randomness to ECDSASigner; it is used only when signing.
     */
    private SecureRandom random;

    public EcdsaSignatureEngine(SecureRandom random) {
        this.random = random;
    }

    public byte[] sign(Hash hash, PrivateKey key) throws GeneralSecurityException {
        try {
            ParametersWithRandom params = new ParametersWithRandom(((EsecECDSAPrivateKey)key).getKeyParameters(), this.random);
            ECDSASigner signer = new ECDSASigner();
            signer.init(true, params);
            // The hash bytes are signed as given; ECDSASigner does not hash them again.
            BigInteger[] signature = signer.generateSignature(hash.getBytes());
            return StdDSAEncoder.derEncode(signature);
        } catch (IOException e) {
            throw new GeneralSecurityException("Failed to sign the hash", e);
        }
    }

    public boolean verify(Hash original, byte[] signed, PublicKey key) throws GeneralSecurityException {
        try {
            // Decoded into the (r, s) pair that verifySignature takes as its second and third
            // arguments.
            BigInteger[] sig = StdDSAEncoder.derDecode(signed);
            ECDSASigner signer = new ECDSASigner();
            signer.init(false, ((EsecECDSAPublicKey)key).getKeyParameters());
            return signer.verifySignature(original.getBytes(), sig[0], sig[1]);
        } catch (IOException e) {
            throw new GeneralSecurityException("Failed to verify the signature", e);
        }
    }

    public byte[] authenticate(byte[] msg, Key k) throws GeneralSecurityException {
        // SHA-256 is fixed here and in validate, so a tag from authenticate checks out when
        // validate hashes the same message the same way.
        Hash hash = CryptoHelper.getHash(msg, DataTypes.SHA256);
        return this.sign(hash, (PrivateKey)k);
    }

    public boolean validate(byte[] msg, byte[] sig, Key k) throws GeneralSecurityException {
        Hash hash = CryptoHelper.getHash(msg, DataTypes.SHA256);
        return this.verify(hash, sig, (PublicKey)k);
    }
}
