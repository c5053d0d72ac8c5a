package br.com.jalvalor.icpm.crypto;

import br.com.jalvalor.icpm.common.DataTypes;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.crypto.Wrapper;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;
import org.bouncycastle.crypto.engines.AESWrapEngine;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;

import esec.security.PrivateKey;
import esec.util.Arrays;

public class CryptoHelper {

    // Password Based Encryption Cipher (PBE) settings
    public static final int PBE_ITERATIONS = 1001;
    /**
     * Changing this or PBE_ITERATIONS changes every derived key, so data encrypted with the old
     * values can no longer be decrypted.
     */
    public static final int PBE_KEY_BIT_LENGTH = 128;

    /**
     * AES key wrap works on 8-byte blocks, not on AES's 16-byte block.
     */
    public static final int BLOCK_SIZE = 8;


    /**
     * @param data the byte array from which the digest must be computed
     * @return the digest of the passed in data
     */
    public static Hash getHash(byte[] data, DataTypes type) {
        Digest digest;
        byte[] hash;
        // RAW and any ordinal not listed fall to the default branch and throw.
        switch (type.ordinal) {
        case DataTypes.MD5_ORDINAL:
            throw new IllegalArgumentException("MD5 hash is unsafe and not supported.");
        case DataTypes.WHIRLPOOL_ORDINAL:
            throw new IllegalArgumentException("WHIRLPOOL hash is not supported.");
        case DataTypes.SHA256_ORDINAL:
            digest = new SHA256Digest();
            // Output buffer sizes match the digest lengths: 32 bytes for SHA-256, 20 for SHA-1, 64
            // for SHA-512.
            hash = new byte[32];
            break;
        case DataTypes.SHA1_ORDINAL:
            digest = new SHA1Digest();
            hash = new byte[20];
            break;
        case DataTypes.SHA512_ORDINAL:
            digest = new SHA512Digest();
            hash = new byte [64];
            break;
        default:
            throw new IllegalArgumentException("Unknown hash '" + type + "'.");
        }

        digest.update(data, 0, data.length);
        digest.doFinal(hash, 0);
        return new Hash(hash, type);
    }

    /**
     * The same pin and salt must be given to decryptData. The result it returns is the encoded key
     * plus up to 7 trailing zero bytes of padding.
     */
    public static byte[] encryptPrivateKey(char[] pin, byte[] salt, PrivateKey privateKey) throws InvalidCipherTextException
    {
        // 1. Get a binary representation of the private key
        byte[] data = privateKey.getEncoded();

        // 2. Use PBE to get a password derived parameters
        // 3. Add RPAD to the data
        // 4. Generate a cipher with AES wrap mode
        // 5. Init the cipher instance
        // 6. Use the cipher with the data
        return encryptData(pin, salt, data);
    }

    public static byte[] encryptData(char[] key, byte[] salt, byte[] data) throws InvalidCipherTextException
    {
        // 1. Use PBE to get a password derived parameters
        CipherParameters cipherParams = getPbeDerivedParameters(key, salt);

        // 2. Add RPAD to the data
        // 3. Generate a cipher with AES wrap mode
        // 4. Init the cipher instance
        // 5. Use the cipher with the data
        return runAesWrapEngine(true, cipherParams, data);
    }


    /**
     * rawKey must be a valid AES key length (16, 24 or 32 bytes) for the wrap engine to accept it.
     */
    public static byte[] encryptData(byte[] rawKey, byte[] data) throws InvalidCipherTextException
    {
        // 1. Generate cipher parameters from key
        CipherParameters cipherParams = new KeyParameter(rawKey);

        // 2. Add RPAD to the data
        // 3. Generate a cipher with AES wrap mode
        // 4. Init the cipher instance
        // 5. Use the cipher with the data
        return runAesWrapEngine(true, cipherParams, data);
    }

    /**
     * A wrong pin or salt fails the wrap integrity check and throws InvalidCipherTextException.
     * The output keeps the zero padding added by encryption.
     */
    public static byte[] decryptData(char[] pin, byte[] salt, byte[] encryptedData) throws InvalidCipherTextException
    {
        // 1. Use PBE to get a password derived parameters
        CipherParameters cipherParams = getPbeDerivedParameters(pin, salt);

        // 2. Generate a cipher with AES wrap mode
        // 3. Init the cipher instance
        // 4. Use the cipher with the data
        return runAesWrapEngine(false, cipherParams, encryptedData);
    }


    public static byte[] decryptData(byte[] rawKey, byte[] encryptedData) throws InvalidCipherTextException
    {
        // 1. Generate cipher parameters from key
        CipherParameters cipherParams = new KeyParameter(rawKey);

        // 2. Generate a cipher with AES wrap mode
        // 3. Init the cipher instance
        // 4. Use the cipher with the data
        return runAesWrapEngine(false, cipherParams, encryptedData);
    }

    // Password Based Encryption Cipher (PBE)
    public static CipherParameters getPbeDerivedParameters(char[] pin, byte[] salt)
    {
        // PKCS#5 v2 (PBKDF2). The pin is turned into UTF-8 bytes before derivation.
        PBEParametersGenerator pbeParametersGenerator = new PKCS5S2ParametersGenerator();
        pbeParametersGenerator.init(
                PBEParametersGenerator.PKCS5PasswordToUTF8Bytes(pin),
                salt,
                PBE_ITERATIONS
        );

        // 128 bits gives a 16-byte AES key with no IV, which key wrap does not need.
        return pbeParametersGenerator.generateDerivedParameters(PBE_KEY_BIT_LENGTH);
    }

    /* Rpad means RightPAD.
     *
     * The data must be a multiple of 8 bytes before calling
     * the wrap() method, so it is padded with zeros up to that length.
     *
     * @param data - The original data
     *
     * @return - Get a multiple of 8 bytes
     */
    public static byte[] rpad(byte[] data) {
        // Example: 13 bytes are padded with 3 zeros to 16, while 16 bytes stay unchanged. The
        // padding cannot be told apart from trailing zero bytes in the data.
        if (data.length % BLOCK_SIZE != 0) {
            int MISSING_SIZE = BLOCK_SIZE - data.length % BLOCK_SIZE;
            data = Arrays.copyOf(data, data.length + MISSING_SIZE);
        }
        return data;
    }

    // Run the AES Wrap Engine to wrap or unwrap the data
    private static byte[] runAesWrapEngine(boolean isEncrypt, CipherParameters cipherParams, byte[] data) throws InvalidCipherTextException
    {
        byte[] wrappedKey = null;
        Wrapper wrapper = new AESWrapEngine();
        wrapper.init(isEncrypt, cipherParams);
        if (isEncrypt) {
            // Padding happens only on wrap, so unwrap returns the padded length.
            data = rpad(data);
            wrappedKey = wrapper.wrap(data, 0, data.length);
        }
        else {
            wrappedKey = wrapper.unwrap(data, 0, data.length);
        }

        return wrappedKey;
    }
}
