/*
 * Re-encrypts each stored A1 private key from the old password to the new one, on a worker thread.
 * All matching records are first decrypted, decoded and re-encrypted with a fresh salt in memory.
 * Only after that pass are they saved, so a decryption or decoding failure on any record stops
 * before anything is written. The listener gets true on success or an EncryptException on failure.
 */
package br.com.jalvalor.icpm.mobile.signer;

import br.com.jalvalor.icpm.crypto.CryptoHelper;
import br.com.jalvalor.icpm.crypto.factories.AlgorithmHandler;
import br.com.jalvalor.icpm.mobile.exceptions.EncryptException;
import br.com.jalvalor.icpm.mobile.interfaces.RecordManager;
import br.com.jalvalor.icpm.mobile.listeners.ResultListener;
import br.com.jalvalor.icpm.mobile.log.Log;
import br.com.jalvalor.icpm.mobile.model.CertificateHardwareType;
import br.com.jalvalor.icpm.mobile.model.KeyRecord;
import br.com.jalvalor.icpm.mobile.model.KeyStatus;
import java.security.SecureRandom;
import org.bouncycastle.crypto.InvalidCipherTextException;

import esec.lang.EsecThread;
import esec.lang.ThreadException;
import esec.security.PrivateKey;

import java.util.Enumeration;
import java.util.Vector;

public class ChangePasswordThread extends EsecThread {

	private RecordManager rm;
	
	private final char[] oldPassword;
	
	private final char[] newPassword;
	
	private final SecureRandom random;
	
	private final ResultListener listener;
		
	public ChangePasswordThread(RecordManager rm, char[] oldPassword, 
			char[] newPassword, SecureRandom random, ResultListener listener) {
		this.rm = rm;
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
		this.random = random;
		this.listener = listener;
	}
	
	@Override
	public void execute() throws ThreadException {		
		try {
			// Selects records at status HALF_GENERATED or above whose hardware type is A1. With no
			// match, both loops are skipped and the listener still receives true.
			Vector records = this.rm.query(KeyRecord.class)
								 	.where(KeyRecord.STATUS).gte(KeyStatus.HALF_GENERATED)
								 	.where(KeyRecord.HARDWARE_TYPE).eq(CertificateHardwareType.A1.ordinal())
								 	.list();
			
			Log.debug(this,"Initing...");
			
			for (Enumeration enumera = records.elements(); enumera.hasMoreElements();) {
				KeyRecord keyRecord = (KeyRecord) enumera.nextElement();
				
				Log.debug(this," Certificate id: " + keyRecord.getCertificateId());
							
				/*
				 * decrypt key
				 */
				byte[] encrypted = keyRecord.getPrivateKey();
				byte[] decrypted = CryptoHelper.decryptData(oldPassword, keyRecord.getSalt(), 
						encrypted);
				
				Log.debug(this," Decrypted!");
				
				/*
				 * mount key
				 */
				PrivateKey privateKey = AlgorithmHandler.of(keyRecord.getAlgorithm())
						.decodePrivateKey(decrypted);
				
				Log.debug(this," Mounted!");
								
				/*
				 * encrypt key
				 */
				byte[] newSalt = new byte[20];
				// Each record gets a new random 20-byte salt instead of reusing the old one. The
				// salt is stored in the record before encryption, so the key and its salt stay
				// paired.
				random.nextBytes(newSalt);
				keyRecord.setSalt(newSalt);
				
				byte[] newEncrypted = CryptoHelper.encryptPrivateKey(newPassword, keyRecord.getSalt(), 
						privateKey);
				
				keyRecord.setPrivateKey(newEncrypted);
				
				Log.debug(this," Encrypted!");
				
				checkState();
			}
			
			Log.debug(this,"Finalizing crypto process.");
			// This check runs after the whole re-encryption pass and before the save loop, so it
			// happens before any record is persisted.
			checkState();
			
			/*
			 * update!
			 */
			for (Enumeration enumera = records.elements(); enumera.hasMoreElements();) {
				KeyRecord keyRecord = (KeyRecord) enumera.nextElement();
				
				// The Vector holds the same KeyRecord objects changed in the first loop, so the
				// new salt and key are what get saved.
				this.rm.save(keyRecord);
			}
									
			Log.debug(this,"Finalizing saving process.");
			listener.onFinished(new Boolean(true));

		} catch (InvalidCipherTextException x) {
			// An InvalidCipherTextException from decryption or re-encryption is reported as a key
			// mount failure.
			checkState();
			listener.onFailed(new EncryptException("Could not mount private key.", x));
		} catch (Exception x) {
			// Any other exception, such as a record read or save error, is reported as a password
			// validation failure.
			checkState();
			listener.onFailed(new EncryptException("Could not validate password.", x));
		}
	}

}
