/*
 * Encrypts and decrypts byte arrays with Bouncy Castle's IES engine over elliptic-curve keys. The
 * engine uses ECDH agreement between one party's private key and the other's public key, KDF2 with
 * SHA-256 to derive keys, HMAC-SHA256 for the tag, and AES-CBC with padding. aesCipher and
 * aesDecipher each build a fresh engine and share one parameter set. A message sealed with the
 * sender's private key and the receiver's public key therefore opens with the receiver's private
 * key and the sender's public key. It also creates short-lived EC key pairs through
 * EccKeysGenerator.
 */
package br.com.jalvalor.icpm.crypto;

import br.com.jalvalor.icpm.crypto.ecdsa.EsecECDSAPrivateKey;
import br.com.jalvalor.icpm.crypto.ecdsa.EsecECDSAPublicKey;
import br.com.jalvalor.icpm.crypto.factories.generator.key.EccKeyParameters;
import br.com.jalvalor.icpm.crypto.factories.generator.key.EccKeysGenerator;
import java.security.SecureRandom;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.agreement.ECDHBasicAgreement;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.IESEngine;
import org.bouncycastle.crypto.generators.KDF2BytesGenerator;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.IESParameters;
import org.bouncycastle.crypto.params.IESWithCipherParameters;

import esec.security.KeyPair;
import esec.security.PrivateKey;
import esec.security.PublicKey;

public class ECIESUtil {

	/**
	 * Sets no derivation vector, an empty encoding vector, a 128-bit MAC key and a 128-bit AES
	 * key. Both sides must use the same values, or the MAC check fails on decryption.
	 */
	private final static IESParameters aesParameter = new IESWithCipherParameters(null, new byte[0], 128, 128);

	/************************************************************
	 * 					   ECIES AES CIPHER     	 			*
	 ************************************************************/
	public static byte[] aesCipher(byte[] data, esec.security.PrivateKey senderPrk, esec.security.PublicKey receiverPbk)
			throws InvalidCipherTextException {
		// A new engine is built for each call because an initialised IESEngine is tied to the keys
		// and direction passed to init.
		IESEngine engine = generateAesEngine();
		// The casts require the key-pair implementations from the ecdsa package; any other
		// PrivateKey or PublicKey throws ClassCastException.
		engine.init(true, ((EsecECDSAPrivateKey) senderPrk).getKeyParameters(),
				((EsecECDSAPublicKey) receiverPbk).getKeyParameters(), aesParameter);
		// The result holds the AES ciphertext followed by the 32-byte HMAC tag.
		return engine.processBlock(data, 0, data.length);
	}

	/************************************************************
	 * 					   ECIES AES DECIPHER	 				*
	 ************************************************************/
	public static byte[] aesDecipher(byte[] cipheredData, PrivateKey receiverPrk, PublicKey senderPbk)
			throws InvalidCipherTextException {
		IESEngine engine = generateAesEngine();
		engine.init(false, ((EsecECDSAPrivateKey) receiverPrk).getKeyParameters(),
				((EsecECDSAPublicKey) senderPbk).getKeyParameters(), aesParameter);
		// Throws InvalidCipherTextException when the tag does not match, for example when the
		// wrong key pair is used or the data was altered.
		return engine.processBlock(cipheredData, 0, cipheredData.length);
	}

	private static IESEngine generateAesEngine() {
		return new IESEngine(new ECDHBasicAgreement(), new KDF2BytesGenerator(new SHA256Digest()),
				new HMac(new SHA256Digest()),
				new PaddedBufferedBlockCipher(new CBCBlockCipher(new AESEngine())));

	}

	/************************************************************
	 * 		 			Generate temporary keys					*
	 ************************************************************/
	public static KeyPair generateTemporaryKeyPair(SecureRandom secureRandom, String algorithm) {
		// The algorithm string goes to EccKeyParameters unchanged, so the key type is chosen
		// there.
		EccKeysGenerator eccKeysGenerator = new EccKeysGenerator(secureRandom);
		EccKeyParameters eccKeyParameters = new EccKeyParameters(algorithm);
		return eccKeysGenerator.generateKeyPair(eccKeyParameters);
	}
}
