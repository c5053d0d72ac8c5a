/*
 * Exercises AlgorithmHandler for ECDSA and RSA. Each test gets a handler by name, generates a key
 * pair and round-trips the public key through the handler's encoder and decoder. It then signs a
 * hash with the handler's SignatureEngine, which must accept the right hash and reject another
 * message's hash or a changed signature. For RSA, the JDK's Signature must also accept each
 * signature. Each test ends with the AuthenticationEngine, whose output validates only for the
 * original message.
 */
package br.com.jalvalor.icpm.crypto.factories;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.com.jalvalor.icpm.common.DataTypes;
import br.com.jalvalor.icpm.crypto.CryptoHelper;
import br.com.jalvalor.icpm.crypto.Hash;
import br.com.jalvalor.icpm.crypto.factories.engines.AuthenticationEngine;
import br.com.jalvalor.icpm.crypto.factories.engines.SignatureEngine;
import br.com.jalvalor.icpm.crypto.factories.generator.key.KeyParametersFactory;
import br.com.jalvalor.icpm.crypto.factories.generator.key.RsaKeyParameters;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import org.junit.Test;

import esec.security.KeyPair;
import esec.security.PublicKey;

public class AlgorithmHandlerTest {

    private static final byte[] MESSAGE = "documento a assinar".getBytes();
    private final SecureRandom random = new SecureRandom();

    @Test
    public void ecdsaSignsAndVerifiesThroughItsEngines() throws Exception {
        IAlgorithmHandler handler = AlgorithmHandler.of("ECDSA");
        KeyPair pair = handler.getKeysGenerator(random).generateKeyPair(KeyParametersFactory.getIcpBrEcdsaKeyParameters());
        PublicKey decodedPublic = handler.decodePublicKey(handler.encodePublicKey(pair.getPublic()));
        // The generated key's algorithm name must lead AlgorithmHandler.of back to the ECDSA
        // handler.
        assertEquals(IAlgorithmHandler.ECDSA, AlgorithmHandler.of(pair.getPrivate().getAlgorithm()).getAlgorithm());

        SignatureEngine engine = handler.getSignatureEngine(random);
        Hash hash = CryptoHelper.getHash(MESSAGE, DataTypes.SHA256);
        // Signs with a private key that went through encode and decode, so the private-key codec
        // must keep a usable key.
        byte[] signature = engine.sign(hash, handler.decodePrivateKey(handler.encodePrivateKey(pair.getPrivate())));
        assertTrue(engine.verify(hash, signature, decodedPublic));
        // The same signature checked against the hash of other bytes must not verify.
        assertFalse(engine.verify(CryptoHelper.getHash("outro".getBytes(), DataTypes.SHA256), signature, decodedPublic));

        AuthenticationEngine auth = handler.getAuthenticationEngine(random);
        byte[] mac = auth.authenticate(MESSAGE, pair.getPrivate());
        assertTrue(auth.validate(MESSAGE, mac, decodedPublic));
        assertFalse(auth.validate("outro".getBytes(), mac, decodedPublic));
    }

    /**
     * Each hash type gives a standard PKCS#1 v1.5 signature that the JDK checks; RAW signs the bare
     * bytes, as NONEwithRSA does.
     */
    @Test
    public void rsaSignsAndVerifiesEachHashTypeRawIncluded() throws Exception {
        IAlgorithmHandler handler = AlgorithmHandler.of("RSA");
        // A 1024-bit key keeps generation quick, and the signatures are checked against the JDK as
        // well as the handler.
        KeyPair pair = handler.getKeysGenerator(random).generateKeyPair(new RsaKeyParameters(1024));
        // The RSA private key's algorithm name must also map back to the RSA handler.
        assertEquals(IAlgorithmHandler.RSA, AlgorithmHandler.of(pair.getPrivate().getAlgorithm()).getAlgorithm());
        PublicKey decodedPublic = handler.decodePublicKey(handler.encodePublicKey(pair.getPublic()));
        // Builds a JDK public key from the X.509 encoding, so the JDK check does not rely on the
        // handler's own decoder.
        java.security.PublicKey jdkPublic = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(pair.getPublic().getEncoded()));
        SignatureEngine engine = handler.getSignatureEngine(random);

        // Parallel arrays, so index i pairs a hash type with the JDK algorithm that must accept
        // the same signature.
        DataTypes[] types = { DataTypes.SHA256, DataTypes.SHA1, DataTypes.SHA512, DataTypes.RAW };
        String[] jdkNames = { "SHA256withRSA", "SHA1withRSA", "SHA512withRSA", "NONEwithRSA" };
        for (int i = 0; i < types.length; i++) {
            // RAW wraps the message bytes themselves. The other types get a digest from
            // CryptoHelper.getHash.
            Hash hash = types[i] == DataTypes.RAW ? new Hash(MESSAGE, DataTypes.RAW) : CryptoHelper.getHash(MESSAGE, types[i]);
            byte[] signature = engine.sign(hash, pair.getPrivate());
            assertTrue(types[i].toString(), engine.verify(hash, signature, decodedPublic));

            Signature jdk = Signature.getInstance(jdkNames[i]);
            jdk.initVerify(jdkPublic);
            // The JDK is given the message, not the hash, because the SHA algorithms digest it
            // themselves and NONEwithRSA signs it as it is.
            jdk.update(MESSAGE);
            assertTrue(jdkNames[i], jdk.verify(signature));

            byte[] changed = signature.clone();
            // Flips the last bit of the signature, which must then fail verification.
            changed[changed.length - 1] ^= 1;
            assertFalse(types[i].toString(), engine.verify(hash, changed, decodedPublic));
        }

        AuthenticationEngine auth = handler.getAuthenticationEngine(random);
        byte[] mac = auth.authenticate(MESSAGE, pair.getPrivate());
        assertTrue(auth.validate(MESSAGE, mac, decodedPublic));
        assertFalse(auth.validate("outro".getBytes(), mac, decodedPublic));
        // The decoded public key must encode to the same bytes as the original.
        assertArrayEquals(pair.getPublic().getEncoded(), decodedPublic.getEncoded());
    }
}
