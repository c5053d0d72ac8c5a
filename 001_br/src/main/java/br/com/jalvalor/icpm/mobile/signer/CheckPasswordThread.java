/*
 * Verifies a password on a worker thread by decrypting the stored software private key with it and
 * decoding the result. The listener gets true when both steps succeed. It gets false when an
 * InvalidCipherTextException is raised, and an InternalErrorException for any other failure.
 */
package br.com.jalvalor.icpm.mobile.signer;

import br.com.jalvalor.icpm.crypto.CryptoHelper;
import br.com.jalvalor.icpm.crypto.factories.AlgorithmHandler;
import br.com.jalvalor.icpm.mobile.exceptions.InternalErrorException;
import br.com.jalvalor.icpm.mobile.interfaces.RecordManager;
import br.com.jalvalor.icpm.mobile.listeners.ResultListener;
import br.com.jalvalor.icpm.mobile.log.Log;
import br.com.jalvalor.icpm.mobile.model.KeyRecord;
import org.bouncycastle.crypto.InvalidCipherTextException;

import esec.lang.EsecThread;
import esec.lang.ThreadException;
import esec.security.Key;
import esec.util.ResourceBundle;

import java.util.Vector;

/**
 * Thread que faz a verificacao da senha.
 */
public class CheckPasswordThread extends EsecThread {
	
	Key authKey = null;
	
	private final RecordManager rm;
	
	private final char[] password;
	
	private final ResultListener listener;
		
	public CheckPasswordThread(RecordManager rm, char[] password, 
			ResultListener listener) {
		this.rm = rm;
		this.password = password;
		this.listener = listener;
	}
	
	public void execute() throws ThreadException {
		try {
			// Lengths from 8 to 62 inclusive pass. A length of 7 or 63 throws here, and the
			// generic catch reports it through onFailed rather than as false.
			if (password.length < 8 || password.length > 62) {
				Log.debug(this,"Password is out of range.");
				throw new IllegalStateException("Password out of range.");
			}
			
			KeyRecord keyRecord = null;
			
			// Uses the same filter as CryptoServiceImpl.hasPassword: status at least 1 and
			// hardware type false.
			Vector<KeyRecord> records = this.rm.query(KeyRecord.class)
					 		 .where(KeyRecord.STATUS).gte(1L)
					 	 	 .where(KeyRecord.HARDWARE_TYPE).eq(false)
					 		 .list();
			
			/*
			 * keep the last record that holds a private key
			 */
			for (KeyRecord record : records) {
				// Later matches overwrite earlier ones, so the last record in list order that
				// holds a key is the one checked. If no record holds a key, keyRecord stays null,
				// and the exception from using it ends in the generic catch.
				if (record.getPrivateKey() != null) {
					keyRecord = record;
				}
			}
			
			/*
			 * decrypt key
			 */
			byte[] decrypted = CryptoHelper.decryptData(password, keyRecord.getSalt(), 
					keyRecord.getPrivateKey());
			
			/*
			 * mount key
			 */
			AlgorithmHandler.of(keyRecord.getAlgorithm())
					.decodePrivateKey(decrypted);
						
			// Reaching this point means decryption and decoding both succeeded; the decoded key
			// itself is not kept.
			checkState();
			listener.onFinished(new Boolean(true));

		} catch (InvalidCipherTextException x) {
			checkState();
			listener.onFinished(new Boolean(false));
		} catch (Exception x) {
			checkState();
			listener.onFailed(new InternalErrorException(ResourceBundle.get("enter_password_error.message.wrong_password"), false, x));
		}
	}
	
}
