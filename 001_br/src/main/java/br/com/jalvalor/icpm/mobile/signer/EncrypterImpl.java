/*
 * Routes the application's crypto requests to injected services: software keys go to a
 * CryptoService, while A3 keys are signed through an optional CryptoTokenService, which is
 * connected first when needed. The long operations report through ResultListener or StatusListener
 * callbacks instead of return values. inject() must run before any other method, because every
 * field stays null until it does.
 */
package br.com.jalvalor.icpm.mobile.signer;

import br.com.jalvalor.icpm.common.DataTypes;
import br.com.jalvalor.icpm.crypto.Hash;
import br.com.jalvalor.icpm.messages.entities.body.basic.ConfirmRegistrationTbs;
import br.com.jalvalor.icpm.mobile.cdi.CDI;
import br.com.jalvalor.icpm.mobile.interfaces.CryptoService;
import br.com.jalvalor.icpm.mobile.interfaces.Encrypter;
import br.com.jalvalor.icpm.mobile.listeners.ResultListener;
import br.com.jalvalor.icpm.mobile.listeners.StatusListener;
import br.com.jalvalor.icpm.mobile.log.Log;
import br.com.jalvalor.icpm.mobile.model.KeyRecord;
import br.com.jalvalor.icpm.mobile.model.ServerRecord;
import br.com.jalvalor.icpm.mobile.platform.CryptoTokenService;
import br.com.jalvalor.icpm.mobile.platform.SeedFactory;
import br.com.jalvalor.icpm.mobile.wrappers.InputMsgWrapper;

/**
 * Faz a integração com a API de criptografia
 * 
 */
public class EncrypterImpl implements Encrypter {

	/**
	 * Handles every software-key operation; set only by inject().
	 */
	private CryptoService cryptoService;
	/**
	 * Optional; stays null when injection fails, which is why each token path checks it for null
	 * first.
	 */
	private CryptoTokenService cryptoTokenService;
	/**
	 * Supplies the bytes returned by getSecureSeed().
	 */
	private SeedFactory seedFactory;

	@Override
	public void generateDeviceKeyPair(ServerRecord serverRecord, ConfirmRegistrationTbs tbs,
			final ResultListener listener) {
		cryptoService.generateDeviceKeyPair(serverRecord, tbs, listener);
	}

	@Override
	public void regenerateDeviceKeyPair(ServerRecord serverRecord, final ResultListener listener) {
		cryptoService.regenerateDeviceKeyPair(serverRecord, listener);
	}

	@Override
	public void generateKeyPair(char[] password, KeyRecord keyRecord, final StatusListener listener) {
		// Precondition: only A1 keys are generated here; any other record throws
		// IllegalStateException before the service is called.
		if (!keyRecord.isA1())
			throw new IllegalStateException();

		cryptoService.generateKeyPair(password, keyRecord, listener);
	}

	@Override
	public void signDocument(final KeyRecord keyRecord, final Hash hash, final char[] password,
			final ResultListener listener) {
		// A3 keys are signed by the token service and all other keys by the software service; the
		// same listener gets the result on either path.
		if (keyRecord.isA3()) {
			// Without a token service the failure goes to the listener instead of being thrown, so
			// callers handle errors in one place.
			if (cryptoTokenService == null)
				listener.onFailed(new IllegalStateException("Crypto token service not available."));
			else if (cryptoTokenService.isConnected())
				cryptoTokenService.sign(hash, keyRecord.getAlias(), password, listener);
			else
				cryptoTokenService.connect(new ResultListener() {

					// Signs only after the connection succeeds, reusing the caller's hash, alias,
					// password and listener.
					@Override
					public void onFinished(Object returnValue) {
						cryptoTokenService.sign(hash, keyRecord.getAlias(), password, listener);
					}

					// A failed connection is passed to the caller's listener and no signing is
					// attempted.
					@Override
					public void onFailed(Exception exception) {
						listener.onFailed(exception);
					}
				});
		} else
			cryptoService.sign(keyRecord, hash, password, listener);
	}

	@Override
	public void verifySignature(byte[] signature, Hash hash, KeyRecord keyRecord, final ResultListener listener) {
		cryptoService.verifySignature(signature, hash, keyRecord, listener);
	}

	@Override
	public boolean hasPassword() {
		return cryptoService.hasPassword();
	}

	@Override
	public void checkPassword(char[] password, final InputMsgWrapper msg, final ResultListener listener) {
		cryptoService.checkPassword(password, listener);
	}

	@Override
	public void changePassword(char[] oldPassword, char[] newPassword, final ResultListener listener) {
		cryptoService.changePassword(oldPassword, newPassword, listener);
	}

	@Override
	public Hash generateHash(byte[] source, DataTypes type) {
		return cryptoService.generateHash(source, type);
	}

	@Override
	public byte[] generateSecretKey() {
		// Asks the service for 16 random bytes; generateAuthKey asks for 32.
		return cryptoService.generateSecureKey(16);
	}

	@Override
	public byte[] generateAuthKey() {
		return cryptoService.generateSecureKey(32);
	}

	@Override
	public byte[] getSecureSeed() {
		return seedFactory.getBytes();
	}

	@Override
	public boolean isWorking(int operation) {
		// Reports work if either service is busy with the operation; the token service is asked
		// only when it was injected.
		return cryptoService.isWorking(operation)
				|| (cryptoTokenService != null && cryptoTokenService.isWorking(operation));
	}

	@Override
	public synchronized void pauseThread() {
		// Acts on one service at most: the software service wins when it reports work for -1,
		// otherwise the token service is tried; resumeThread and cancelThread follow the same
		// order.
		if (cryptoService.isWorking(-1))
			cryptoService.pauseThread();
		else if (cryptoTokenService != null && cryptoTokenService.isWorking(-1))
			cryptoTokenService.pauseThread();
	}

	@Override
	public synchronized void resumeThread() {
		if (cryptoService.isWorking(-1))
			cryptoService.resumeThread();
		else if (cryptoTokenService != null && cryptoTokenService.isWorking(-1))
			cryptoTokenService.resumeThread();
	}

	@Override
	public synchronized void cancelThread() {
		if (cryptoService.isWorking(-1))
			cryptoService.cancelThread();
		else if (cryptoTokenService != null && cryptoTokenService.isWorking(-1))
			cryptoTokenService.cancelThread();
	}

	@Override
	public void inject() {
		// Failures here are not caught, unlike the token service below.
		cryptoService = CDI.inject(CryptoService.class);
		seedFactory = CDI.inject(SeedFactory.class);

		try {
			// A missing token service is logged and tolerated, so software-only signing keeps
			// working.
			cryptoTokenService = CDI.inject(CryptoTokenService.class);
		} catch (Exception e) {
			Log.debug(this, "Can not inject crypto token service.");
		}
	}

}
