/*
 * Manages device and user keys by running one background EsecThread at a time. Each asynchronous
 * operation first reseeds the shared SecureRandom with the device seed. It then stops any running
 * worker through resetThread and starts a new one that reports through the caller's listener.
 * hasPassword, generateHash, generateSecureKey and generateRandomPassword run on the caller's
 * thread instead. inject must be called before the methods that use the seed factory, record
 * manager or config service, since it fills them from CDI.
 */
package br.com.jalvalor.icpm.mobile.signer;

import br.com.jalvalor.icpm.common.DataTypes;
import br.com.jalvalor.icpm.crypto.CryptoHelper;
import br.com.jalvalor.icpm.crypto.Hash;
import br.com.jalvalor.icpm.messages.entities.body.basic.ConfirmRegistrationTbs;
import br.com.jalvalor.icpm.mobile.cdi.CDI;
import br.com.jalvalor.icpm.mobile.exceptions.EncryptException;
import br.com.jalvalor.icpm.mobile.exceptions.RecordReadException;
import br.com.jalvalor.icpm.mobile.interfaces.ConfigService;
import br.com.jalvalor.icpm.mobile.interfaces.CryptoService;
import br.com.jalvalor.icpm.mobile.interfaces.RecordManager;
import br.com.jalvalor.icpm.mobile.listeners.ResultListener;
import br.com.jalvalor.icpm.mobile.listeners.StatusListener;
import br.com.jalvalor.icpm.mobile.model.KeyRecord;
import br.com.jalvalor.icpm.mobile.model.ServerRecord;
import br.com.jalvalor.icpm.mobile.platform.SeedFactory;
import java.security.SecureRandom;

import esec.lang.EsecThread;

import java.util.Vector;

/**
 * Servico capaz de gerenciar todas as chaves presentes no device!!
 */
public class CryptoServiceImpl implements CryptoService {
	
	private ConfigService configService;
	
	private RecordManager recordManager;
	
	private SeedFactory seedFactory;
	
	/**
	 * One SecureRandom is shared by all workers. setSeed on java.security.SecureRandom supplements
	 * its state rather than replacing it, so each reseed adds the device seed bytes.
	 */
	private SecureRandom random = new SecureRandom();
	
	/**
	 * This is the only worker handle. It is replaced on every start, so isWorking, pauseThread,
	 * resumeThread and cancelThread only ever see the most recent operation.
	 */
	private EsecThread thread;
	
	public void inject() {
		this.seedFactory = CDI.inject(SeedFactory.class);
		this.recordManager = CDI.inject(RecordManager.class);
		this.configService = CDI.inject(ConfigService.class);
	}
	
	public void generateDeviceKeyPair(ServerRecord serverRecord, ConfirmRegistrationTbs confirmRegistrationTbs, 
			ResultListener resultListener) {
		this.random.setSeed(this.seedFactory.getBytes());
		this.resetThread();
		this.thread = new DeviceKeyGenerateThread(this.recordManager, this.random,
				resultListener, serverRecord, confirmRegistrationTbs);
		this.thread.start();
	}
	
	public void regenerateDeviceKeyPair(ServerRecord serverRecord, ResultListener resultListener) {
		this.random.setSeed(this.seedFactory.getBytes());
		this.resetThread();
		// Passing a null ConfirmRegistrationTbs makes DeviceKeyGenerateThread renew the key,
		// signing the new public key with the stored old one.
		this.thread = new DeviceKeyGenerateThread(this.recordManager, this.random,
				resultListener, serverRecord, null);
		this.thread.start();
	}
	
	public void generateKeyPair(char[] password, KeyRecord keyRecord, StatusListener resultListener) {
		this.random.setSeed(this.seedFactory.getBytes());
		this.resetThread();
		this.thread = new GenerateThread(this.configService, this.recordManager, this.random,
				resultListener, keyRecord, password);
		this.thread.start();
	}
	
	public void sign(final KeyRecord keyRecord, final Hash hash, 
					 final char[] password, final ResultListener resultListener) {
		this.random.setSeed(this.seedFactory.getBytes());
		this.resetThread();
		this.thread = new SignThread(keyRecord, this.random, hash, password, resultListener);
		this.thread.start();
	}
	
	public void verifySignature(byte[] signature, Hash original,
							    KeyRecord keyRecord, ResultListener resultListener) {
		this.random.setSeed(this.seedFactory.getBytes());
		this.resetThread();
		this.thread = new VerifyThread(keyRecord, signature, original, resultListener, random);
		this.thread.start();
	}	
	
	public boolean hasPassword() {
		boolean hasPassword = false;;
		
		try {
			// Returns true as soon as one software record with status at least 1 holds a private
			// key. A read failure is rethrown as EncryptException.
			Vector<KeyRecord> records = this.recordManager.query(KeyRecord.class)
					.where(KeyRecord.STATUS).gte(1L)
					.where(KeyRecord.HARDWARE_TYPE).eq(false)
					.list();
			
			for (KeyRecord keyRecord : records) {
				if (keyRecord.getPrivateKey() != null) {
					hasPassword = true;
					break;
				}
			}
		} catch (RecordReadException e) {
			throw new EncryptException("Could not verify password existence", e);
		}
		
		return hasPassword;
	}
	
	public void checkPassword(char[] password, ResultListener resultListener) {
		this.random.setSeed(this.seedFactory.getBytes());
		this.resetThread();
		this.thread = new CheckPasswordThread(this.recordManager, password, resultListener);
		this.thread.start();
	}
	
	public void changePassword(char[] oldPassword, char[] newPassword, ResultListener resultListener) {
		this.random.setSeed(this.seedFactory.getBytes());
		this.resetThread();
		this.thread = new ChangePasswordThread(this.recordManager, oldPassword, newPassword, 
				this.random, resultListener);
		this.thread.start();
	}
	
	public Hash generateHash(final byte[] source, final DataTypes type) {
		return CryptoHelper.getHash(source, type);
	}
	
	public byte[] generateSecureKey(int size) {
		byte[] key = new byte[size];
		this.random.setSeed(this.seedFactory.getBytes());
		this.random.nextBytes(key);
		return key;
	}
	
	public String generateRandomPassword() {
		int minSpace = 32;
		int maxPasswordLength = 20;
		int passwordCharRange = 95;
		String pw = "";
		
		this.random.setSeed(this.seedFactory.getBytes());
		for (int count = 0; count < maxPasswordLength; count++) {
			// nextInt(95) yields 0 to 94, so after adding 32 each character falls in 32 to 126.
			// For example, 33 becomes 65, which is 'A'. The result always has 20 characters.
			char c = (char) ((this.random.nextInt(passwordCharRange)) + minSpace);
			pw += c;
		}
		return pw;
	}
	
	public boolean isWorking(final int secureStatus) {
		boolean isWorking = false;
		
		if (this.thread != null && this.thread.isAlive()) {
			// Codes 1, 2 and 3 ask whether the live worker is a CheckPasswordThread,
			// GenerateThread or SignThread. Any other code returns true whenever a worker is
			// alive.
			switch (secureStatus) {
				case 1:
					isWorking = this.thread instanceof CheckPasswordThread;
					break;
				case 2:
					isWorking = this.thread instanceof GenerateThread;
					break;
				case 3:
					isWorking = this.thread instanceof SignThread;
					break;
				default:
					isWorking = true;
					break;
			}
		}
		
		return isWorking;
	}

	public synchronized void pauseThread() {
		// Pauses only a live worker that is not already paused.
		if (this.thread != null
				&& this.thread.isAlive() 
				&& !this.thread.isPaused()) {
			this.thread.pause();
		}
	}

	public synchronized void resumeThread() {
		if (this.thread != null && this.thread.isAlive()) {
			this.thread.proceed();
		}
	}
	
	public synchronized void cancelThread() {
		killThread(thread);
	}
	
	/**
	 * The field is cleared after the kill so the next operation starts from null. cancelThread, by
	 * contrast, leaves the reference in place.
	 */
	private synchronized void resetThread() {
		killThread(thread);
		thread = null;
	}
	
	private void killThread(final EsecThread threadToKill) {
		// The null check is on the field while the actions use the parameter; both callers pass
		// the field. The target is paused at once. A helper thread then interrupts it if it is
		// still alive and swallows any exception, and the yield gives that helper a chance to run.
		if (this.thread != null) {
			threadToKill.pause();
			new Thread(new Runnable() {
				public void run() {
					try {
						if (threadToKill.isAlive()) {
							threadToKill.interrupt();
						}
					} catch (Exception x) {}
				}
			}).start();
			Thread.yield();
		}
	}

}
