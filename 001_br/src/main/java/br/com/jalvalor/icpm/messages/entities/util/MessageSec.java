package br.com.jalvalor.icpm.messages.entities.util;

import br.com.jalvalor.icpm.common.DataTypes;
import br.com.jalvalor.icpm.crypto.CryptoHelper;
import br.com.jalvalor.icpm.crypto.ECIESUtil;
import br.com.jalvalor.icpm.crypto.Hash;
import br.com.jalvalor.icpm.crypto.ecdsa.EsecECDSAPublicKey;
import br.com.jalvalor.icpm.crypto.factories.AlgorithmHandler;
import br.com.jalvalor.icpm.crypto.factories.IAlgorithmHandler;
import br.com.jalvalor.icpm.crypto.factories.engines.SignatureEngine;
import br.com.jalvalor.icpm.messages.base.types.asn1.OctetString;
import br.com.jalvalor.icpm.messages.entities.header.basic.SymmetricKey;
import br.com.jalvalor.icpm.messages.entities.header.basic.TbcKey;
import br.com.jalvalor.icpm.messages.entities.header.basic.TbsKey;
import br.com.jalvalor.icpm.messages.entities.simple.CertificateId;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;
import java.security.SecureRandom;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.params.IESParameters;
import org.bouncycastle.crypto.params.IESWithCipherParameters;

import esec.security.GeneralSecurityException;
import esec.security.KeyPair;
import esec.security.PrivateKey;
import esec.security.PublicKey;

/**
 * Helpers that build, ECIES-cipher, sign, verify and decode a SymmetricKey. The signature covers
 * the UPER encoding of the whole TbsKey. So sign only after cipher and after setting the user
 * certificate, and verify before decipher; any later change to the TbsKey makes the signature
 * fail.
 */
public class MessageSec {

    /**
     * Curve used for the ECIES temporary key pair.
     */
    public static final String ECC_CURVE = "P-256";

    static IESParameters param;

    static {
        param = new IESWithCipherParameters(null, new byte[0], 128, 128);
    }

    /**
     * Builds a SymmetricKey holding the encoded keys, not yet ciphered.
     *
     * @return SymmetricKey with the encoded keys on its EciesDigest attribute
     */
    public static SymmetricKey newSymKey(int serverCertId, byte[] secretKey, byte[] serverAuthKey, byte[] mobileAuthKey) {
        //Create heap to use on encode
        UperOutputStream heap = new UperOutputStream();
        //TbcKey wraps the given keys
        TbcKey tbcKey = new TbcKey(
                secretKey == null ? null : new OctetString(secretKey),
                serverAuthKey == null ? null : new OctetString(serverAuthKey),
                mobileAuthKey == null ? null : new OctetString(mobileAuthKey));
        // The UPER encoding of TbcKey becomes the EciesDigest plaintext; getKeys decodes this same
        // format.
        tbcKey.encode(heap);
        byte[] eciedDigest = heap.toByteArray();

        //Return a SymmetricKey object which has the encoded keys on EciesDigest attribute
        return new SymmetricKey(new TbsKey(eciedDigest == null ? null : new OctetString(eciedDigest), null, new CertificateId(serverCertId), null), null);
    }


    /**
     * Cipher the content original field with a temporary key pair generated, and generate a key agreement,
     * create encryptedDigest of bodyEncryted and set at encryptedBody object
     *
     * @param encryptedBody the data encrypted object
     * @param serverPuk     the server public key
     * @throws InvalidCipherTextException
     */
    public static void cipher(SymmetricKey encryptedBody, PublicKey serverPuk, SecureRandom random) throws InvalidCipherTextException {
        //Generate temporary KeyPair
        KeyPair temporaryKeyPair = ECIESUtil.generateTemporaryKeyPair(random, ECC_CURVE);

        // Get original EciesDigest
        byte[] contentOctetString = encryptedBody.getTbsKey().getEciesDigest().getValue();

        // set new cipheredDigest
        contentOctetString = ECIESUtil.aesCipher(contentOctetString, temporaryKeyPair.getPrivate(), serverPuk);

        //Set new EciesDigest encrypted.
        encryptedBody.getTbsKey().setEciesDigest(new OctetString(contentOctetString));

        //Set pubKey of temporaryKeyPair
        encryptedBody.getTbsKey().setEciesPubKey(new OctetString(temporaryKeyPair.getPublic().getEncoded()));
    }


    /**
     * Sign the hash of @{@link SymmetricKey} without setting a user certificate id.
     *
     * @param symmetricKey
     * @param privateKey
     * @throws GeneralSecurityException
     */
    public static void sign(SymmetricKey symmetricKey, PrivateKey privateKey, SecureRandom random) throws GeneralSecurityException {
        // Passing a null certIdUser leaves any user certificate already on the TbsKey unchanged.
        sign(symmetricKey, null, privateKey, random);
    }


    /**
     * Sign the hash of objectToBeSigned, and set on signature attribute at encryptedBody object. the signature
     * is returned by a signature engine.
     *
     * @param encryptedBody
     * @param certIdUser    certId to sign.
     * @param key
     * @throws GeneralSecurityException
     */
    public static void sign(SymmetricKey encryptedBody, Integer certIdUser, PrivateKey key, SecureRandom random) throws GeneralSecurityException {

        // The certificate id is set before hashing so that the signature covers it.
        TbsKey tbsKey = encryptedBody.getTbsKey();
        if (certIdUser != null)
            tbsKey.setUserSignCert(new CertificateId(certIdUser.intValue()));

        // The signature engine is chosen by the private key's algorithm name.
        IAlgorithmHandler algh = AlgorithmHandler.of(key.getAlgorithm());
        SignatureEngine signatureEngine = algh.getSignatureEngine(random);

        //Set new Signature.
        byte[] signature = signatureEngine.sign(getHash(tbsKey), key);
        // The signature sits outside the TbsKey, so storing it does not change the hash it was
        // made over.
        encryptedBody.setSignature(new OctetString(signature));
    }

    /**
     * An unsigned body checked with no key counts as valid; otherwise both a signature and a key
     * are needed.
     */
    public static boolean verify(SymmetricKey encryptedBody, PublicKey pubKey) throws GeneralSecurityException {
        boolean result;
        if (encryptedBody.getSignature() == null && pubKey == null) {
            result = true;
        } else if (encryptedBody.getSignature() == null || pubKey == null) {
            result = false;
        } else {
            // Verification needs no randomness, so no SecureRandom is given.
            SignatureEngine signatureEngine = AlgorithmHandler.of(pubKey.getAlgorithm()).getSignatureEngine(null);
            // The hash is taken from the TbsKey as it is now, which must match its state at
            // signing.
            result = signatureEngine.verify(getHash(encryptedBody.getTbsKey()), encryptedBody.getSignature().getValue(), pubKey);
        }
        return result;
    }

    /**
     * Decipher content from encryptedBody an set original Digest on encryptedBody object
     *
     * @param encryptedBody
     * @param localPrk
     * @throws InvalidCipherTextException
     */
    public static void decipher(SymmetricKey encryptedBody, PrivateKey localPrk) throws InvalidCipherTextException {

        //Get temporary public key of cipher content.
        PublicKey eciesTempPbk = new EsecECDSAPublicKey(encryptedBody.getTbsKey().getEciesPubKey().getValue());

        // Get the encrypted content.
        byte[] contentOctetString = encryptedBody.getTbsKey().getEciesDigest().getValue();

        // decipher content.
        contentOctetString = ECIESUtil.aesDecipher(contentOctetString, localPrk, eciesTempPbk);
        //Set a decrypted digest
        encryptedBody.getTbsKey().setEciesDigest(new OctetString(contentOctetString));
    }

    /**
     * Return a @{@link TbcKey} of {@link SymmetricKey}.
     *
     * @param symKey
     * @return
     */
    public static TbcKey getKeys(SymmetricKey symKey) {
        // This decodes a plaintext TbcKey only before cipher or after decipher; between the two,
        // EciesDigest holds ciphertext.
        UperInputStream heap = new UperInputStream(symKey.getTbsKey().getEciesDigest().getValue());
        return (TbcKey) new TbcKey().decode(heap);
    }

    /**
     * Get SHA-256 Hash of the encoded TbsKey
     *
     * @param tbsKey
     * @return {link @Hash} object
     */
    private static Hash getHash(TbsKey tbsKey) {

        //Create heap
        UperOutputStream heap = new UperOutputStream();

        // encode object to be signed
        tbsKey.encode(heap);

        //get bytes
        byte[] objectBytes = heap.toByteArray();

        //Get hash of objectBytes
        Hash objectHash = CryptoHelper.getHash(objectBytes, DataTypes.SHA256);

        // SHA-256 over the UPER bytes; any field change, including EciesDigest, gives a different
        // hash.
        return objectHash;
    }

}
