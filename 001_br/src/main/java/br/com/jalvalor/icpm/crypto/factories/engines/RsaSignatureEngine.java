/*
 * Signs and verifies RSA PKCS#1 v1.5 signatures over precomputed hashes with Bouncy Castle. It
 * also offers message-level authenticate and validate, which hash with SHA-256 first. For a hash
 * of type RAW, the bytes are padded and exponentiated directly. For other types, RSADigestSigner
 * fed through a NullDigest builds a DigestInfo naming the hash algorithm, so the hash is not
 * digested again. The shared SecureRandom reaches the signing operations through
 * ParametersWithRandom.
 */
package br.com.jalvalor.icpm.crypto.factories.engines;

import br.com.jalvalor.icpm.common.DataTypes;
import br.com.jalvalor.icpm.crypto.CryptoHelper;
import br.com.jalvalor.icpm.crypto.Hash;
import br.com.jalvalor.icpm.crypto.rsa.EsecRSAPrivateCrtKey;
import br.com.jalvalor.icpm.crypto.rsa.EsecRSAPublicKey;
import java.security.SecureRandom;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.X509ObjectIdentifiers;
import org.bouncycastle.crypto.AsymmetricBlockCipher;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.digests.NullDigest;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.crypto.engines.RSABlindedEngine;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.signers.RSADigestSigner;

import esec.security.GeneralSecurityException;
import esec.security.Key;
import esec.security.PrivateKey;
import esec.security.PublicKey;
import esec.util.Arrays;

public class RsaSignatureEngine implements SignatureEngine, AuthenticationEngine {
    private SecureRandom random;

    public RsaSignatureEngine(SecureRandom random) {
        this.random = random;
    }

    /**
     * Without an argument, a fresh SecureRandom of the platform default kind is used.
     */
    public RsaSignatureEngine() {
        this.random = new SecureRandom();
    }

    public byte[] sign(Hash hash, PrivateKey privateKey) throws GeneralSecurityException {
        try {
            byte[] hashBlob = hash.getBytes();
            DataTypes type = hash.getType();
            RSAKeyParameters rsaPrivateKey = ((EsecRSAPrivateCrtKey)privateKey).getKeyParameters();
            if (type.ordinal == DataTypes.RAW_ORDINAL) {
                // The hash is signed as is, without a DigestInfo wrapper: PKCS#1 v1.5 block type 1
                // padding only.
                AsymmetricBlockCipher cipher = this.getRawCipher();
                cipher.init(true, new ParametersWithRandom(rsaPrivateKey, this.random));
                // With a 2048-bit key the block holds 256 bytes, and type 1 padding takes at least
                // 11 of them, so raw input can be up to 245 bytes. A 32-byte SHA-256 hash fits,
                // while a longer input fails with an exception that is wrapped below.
                return cipher.processBlock(hashBlob, 0, hashBlob.length);
            }
            // The signer's NullDigest collects the hash bytes unchanged, so generateSignature
            // wraps them in a DigestInfo with the OID picked by type and pads that.
            RSADigestSigner signer = this.getSigner(type);
            signer.init(true, new ParametersWithRandom(rsaPrivateKey, this.random));
            signer.update(hashBlob, 0, hashBlob.length);
            return signer.generateSignature();
        } catch (DataLengthException e) {
            throw new GeneralSecurityException(e);
        } catch (CryptoException e) {
            throw new GeneralSecurityException(e);
        }
    }

    public boolean verify(Hash hash, byte[] sigBlob, PublicKey publicKey) throws GeneralSecurityException {
        byte[] hashBlob = hash.getBytes();
        DataTypes type = hash.getType();
        RSAKeyParameters rsaPublicKey = ((EsecRSAPublicKey)publicKey).getKeyParameters();
        if (type.ordinal == DataTypes.RAW_ORDINAL) {
            // The recovered block must be the bare hash; a bad padding or length is a mismatch.
            try {
                AsymmetricBlockCipher cipher = this.getRawCipher();
                cipher.init(false, rsaPublicKey);
                return Arrays.equals(hashBlob, cipher.processBlock(sigBlob, 0, sigBlob.length));
            } catch (InvalidCipherTextException e) {
                return false;
            } catch (DataLengthException e) {
                return false;
            }
        }
        // A type with no case in getSigner throws IllegalStateException before any check is made,
        // rather than returning false.
        RSADigestSigner signer = this.getSigner(type);
        signer.init(false, new ParametersWithRandom(rsaPublicKey, this.random));
        signer.update(hashBlob, 0, hashBlob.length);
        return signer.verifySignature(sigBlob);
    }

    /**
     * Casts to PrivateKey and then, in sign, to the RSA CRT key wrapper, so any other key type
     * ends in ClassCastException.
     */
    public byte[] authenticate(byte[] msg, Key k) throws GeneralSecurityException {
        Hash hash = CryptoHelper.getHash(msg, DataTypes.SHA256);
        return this.sign(hash, (PrivateKey)k);
    }

    public boolean validate(byte[] msg, byte[] sig, Key k) throws GeneralSecurityException {
        Hash hash = CryptoHelper.getHash(msg, DataTypes.SHA256);
        return this.verify(hash, sig, (PublicKey)k);
    }

    /**
     * Maps the hash type ordinal to the algorithm OID written into the DigestInfo: 0 is SHA-256, 1
     * is MD5, 4 is SHA-1 and 5 is SHA-512. The case for 5 is last in the switch, so it needs no
     * break.
     */
    private RSADigestSigner getSigner(DataTypes type) {
        RSADigestSigner signer;
        switch(type.ordinal) {
            case 0:
                signer = new RSADigestSigner(new NullDigest(), NISTObjectIdentifiers.id_sha256);
                break;
            case 1:
                signer = new RSADigestSigner(new NullDigest(), PKCSObjectIdentifiers.md5);
                break;
            case 2:
            // Ordinal 2 and any value not listed have no signer. RAW (3) never gets here: sign and
            // verify pad it with getRawCipher, since RSADigestSigner always adds a DigestInfo.
            default:
                throw new IllegalStateException("");
            case 4:
                signer = new RSADigestSigner(new NullDigest(), X509ObjectIdentifiers.id_SHA1);
                break;
            case 5:
                signer = new RSADigestSigner(new NullDigest(), NISTObjectIdentifiers.id_sha512);
        }

        return signer;
    }

    /**
     * PKCS#1 v1.5 RSA over the bytes as given, for RAW hashes.
     */
    private AsymmetricBlockCipher getRawCipher() {
        return new PKCS1Encoding(new RSABlindedEngine());
    }
}
