/*
 * Produces a device key CSR on a worker thread. It creates a P-256 ECDSA key pair, stores the new
 * private key in the ServerRecord encrypted under a fresh salt, and signs a SHA-256 hash of a
 * payload. When a ConfirmRegistrationTbs is given, the payload is its UPER encoding, signed with
 * the new key. Without it, the payload is the new public key's encoding, signed with the
 * previously stored key. The DeviceKeyCSR goes to the listener, and then the updated record is
 * saved.
 */
package br.com.jalvalor.icpm.mobile.signer;

import br.com.jalvalor.icpm.common.DataTypes;
import br.com.jalvalor.icpm.crypto.CryptoHelper;
import br.com.jalvalor.icpm.crypto.ecdsa.EsecECDSAPrivateKey;
import br.com.jalvalor.icpm.crypto.factories.AlgorithmHandler;
import br.com.jalvalor.icpm.crypto.factories.IAlgorithmHandler;
import br.com.jalvalor.icpm.crypto.factories.engines.SignatureEngine;
import br.com.jalvalor.icpm.crypto.factories.generator.key.EccKeyParameters;
import br.com.jalvalor.icpm.crypto.factories.generator.key.KeysGenerator;
import br.com.jalvalor.icpm.messages.entities.body.basic.ConfirmRegistrationTbs;
import br.com.jalvalor.icpm.mobile.exceptions.EncryptException;
import br.com.jalvalor.icpm.mobile.interfaces.RecordManager;
import br.com.jalvalor.icpm.mobile.listeners.ResultListener;
import br.com.jalvalor.icpm.mobile.log.Log;
import br.com.jalvalor.icpm.mobile.model.ServerRecord;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;
import java.math.BigInteger;
import java.security.SecureRandom;
import org.bouncycastle.crypto.InvalidCipherTextException;

import esec.lang.EsecThread;
import esec.lang.ThreadException;
import esec.security.GeneralSecurityException;
import esec.security.KeyPair;
import esec.security.PrivateKey;

/**
 *  Thread responsible for generating the device key.
 */
class DeviceKeyGenerateThread extends EsecThread {
	
	private RecordManager recordManager;

	private SecureRandom random;

	private ResultListener listener;

	private ServerRecord record;
	
	private ConfirmRegistrationTbs confirmRegistrationTbs;
	
	private IAlgorithmHandler algHandler;

	public DeviceKeyGenerateThread(RecordManager recordManager,
			SecureRandom random, ResultListener listener,
			ServerRecord serverRecord, ConfirmRegistrationTbs confirmRegistrationTbs) {
		this.recordManager = recordManager;
		this.random = random;
		this.listener = listener;
		this.record = serverRecord;
		this.confirmRegistrationTbs = confirmRegistrationTbs;
		// The handler is fixed to ECDSA, matching the P-256 parameters and the EsecECDSAPrivateKey
		// used for the old key.
		this.algHandler = AlgorithmHandler.of("ECDSA");
	}

	public void execute() throws ThreadException {
		try {
			// A non-null tbs selects the new-key path. A null tbs, as passed by
			// regenerateDeviceKeyPair, selects renewal.
			DeviceKeyCSR csr = confirmRegistrationTbs != null ? newDeviceKey() : renewDeviceKey();
			
			// The CSR reaches the listener before the record is saved. Any exception from
			// generation or saving is wrapped in an EncryptException and sent to onFailed.
			listener.onFinished(csr);
			recordManager.save(record);
		} catch (Exception e) {
			listener.onFailed(new EncryptException("Could not generate the device "
					+ "key", e));
		}
	}

	private DeviceKeyCSR newDeviceKey () throws GeneralSecurityException, InvalidCipherTextException {
		UperOutputStream out = new UperOutputStream();
		confirmRegistrationTbs.encode(out);
		byte[] tbs = out.toByteArray();
		
		KeyPair keyPair = doGenerate();
		PrivateKey newPrivateKey = keyPair.getPrivate();
		byte[] signature = doSign(newPrivateKey, tbs);

		return new DeviceKeyCSR(keyPair.getPublic().getEncoded(), signature);
	}
	
	private DeviceKeyCSR renewDeviceKey() throws InvalidCipherTextException, GeneralSecurityException {
		// The old key must be decrypted before doGenerate runs, because doGenerate overwrites the
		// record's salt and encrypted key. The char array here must match the one doGenerate
		// encrypts with.
		byte[] decryptData = CryptoHelper.decryptData("<KEY_PASSWORD>".toCharArray(), 
				record.getMobileAuthKeySalt(), record.getMobileAuthKey());
		PrivateKey oldPrivateKey = new EsecECDSAPrivateKey(decryptData);
		
		KeyPair keyPair = doGenerate();
		byte[] tbs = keyPair.getPublic().getEncoded();
		
		// Signing the new public key's encoding with the old private key lets anyone holding the
		// old public key verify the new one.
		byte[] signature = doSign(oldPrivateKey, tbs);

		return new DeviceKeyCSR(tbs, signature);
	}
	
	private KeyPair doGenerate() throws InvalidCipherTextException {
		if (Log.isTraceEnabled()) {
			Log.trace(this, "Begin generating device"
					+ " key... " + record);
		}
		
		// Generates a random salt
		byte[] salt = new byte[20];
		// A 20-byte random salt is written to the record before it is used to encrypt the new
		// private key.
		random.nextBytes(salt);
		record.setMobileAuthKeySalt(salt);
		checkState();
		
		// Generates a keypair
		KeysGenerator keysGen = algHandler.getKeysGenerator(random);
		KeyPair keyPair = keysGen.generateKeyPair(new EccKeyParameters("P-256"));
		
		// encrypts the private key with the salt
		byte[] privateBytes = CryptoHelper.encryptPrivateKey("<KEY_PASSWORD>".toCharArray(), salt,
				keyPair.getPrivate());
		// Only the in-memory record changes here; execute persists it after notifying the
		// listener.
		record.setMobileAuthKey(privateBytes);
		checkState();
		
		if (Log.isTraceEnabled()) {
			Log.trace(this, "End generating device" + " key.");
		}
		
		return keyPair;
	}
	
	private byte[] doSign (PrivateKey privateKey, byte[] tbs) throws GeneralSecurityException {
		if (Log.isTraceEnabled()) {
			Log.trace(this, "Begin signing device key...");
		}
		
		// The signature engine gets a fresh SecureRandom, not the shared seeded one.
		SignatureEngine engine = algHandler.getSignatureEngine(new SecureRandom());
		// The tbs is hashed with SHA-256 first, so the engine signs the digest rather than the raw
		// bytes.
		byte[] signature = engine.sign(CryptoHelper.getHash(tbs, DataTypes.SHA256), privateKey);
		
		if (Log.isTraceEnabled()) {
			Log.trace(this, "End signing device key.");
		}
		
		return signature;
	}

	public void onBigIntegerGenerated(BigInteger[] bigIntegers) {
		checkState();
	}
}
