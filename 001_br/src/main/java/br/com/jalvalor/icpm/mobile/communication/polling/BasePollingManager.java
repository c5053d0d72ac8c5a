/*
 * Runs the polling lifecycle shared by concrete managers and gives them the steps for downloading
 * and handling messages. start either hands control to the subclass's reallyStart at most once,
 * or, while no usable user id is configured, launches a WaitForUserId thread that checks every 2.5
 * s and calls start again once an id appears. stop clears the started flag, interrupts that waiter
 * and calls reallyStop. During a poll, ChallengeListener signs the server's challenge with a key
 * decrypted from the ServerRecord and posts it. It then passes the reply to
 * parseRetrieveMessageResponse, or exchanges a key when the status is 424. The key exchanges block
 * the calling thread on a semaphore until the send listener reports.
 */
package br.com.jalvalor.icpm.mobile.communication.polling;

import br.com.jalvalor.icpm.crypto.CryptoHelper;
import br.com.jalvalor.icpm.crypto.ecdsa.EsecECDSAPrivateKey;
import br.com.jalvalor.icpm.crypto.factories.AlgorithmHandler;
import br.com.jalvalor.icpm.crypto.factories.IAlgorithmHandler;
import br.com.jalvalor.icpm.crypto.factories.engines.AuthenticationEngine;
import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.base.exceptions.MessageException;
import br.com.jalvalor.icpm.messages.entities.IcpmMessage;
import br.com.jalvalor.icpm.messages.entities.body.EmptyRequestBody;
import br.com.jalvalor.icpm.messages.entities.body.ExchangeTransportKeyRequestBody;
import br.com.jalvalor.icpm.messages.entities.header.MobileHeader;
import br.com.jalvalor.icpm.mobile.cdi.CDI;
import br.com.jalvalor.icpm.mobile.communication.HttpOutputConnection;
import br.com.jalvalor.icpm.mobile.communication.NameValuePair;
import br.com.jalvalor.icpm.mobile.communication.NetworkMessage;
import br.com.jalvalor.icpm.mobile.communication.NetworkMessageBody;
import br.com.jalvalor.icpm.mobile.communication.SendMode;
import br.com.jalvalor.icpm.mobile.communication.UrlHelper;
import br.com.jalvalor.icpm.mobile.config.ConfigOption;
import br.com.jalvalor.icpm.mobile.exceptions.NetworkException;
import br.com.jalvalor.icpm.mobile.interfaces.Communicator;
import br.com.jalvalor.icpm.mobile.interfaces.ConfigService;
import br.com.jalvalor.icpm.mobile.interfaces.Encrypter;
import br.com.jalvalor.icpm.mobile.interfaces.RecordManager;
import br.com.jalvalor.icpm.mobile.interfaces.ServerCache;
import br.com.jalvalor.icpm.mobile.listeners.MessageHandler;
import br.com.jalvalor.icpm.mobile.listeners.NetworkListener;
import br.com.jalvalor.icpm.mobile.listeners.Pausable;
import br.com.jalvalor.icpm.mobile.listeners.ResultListener;
import br.com.jalvalor.icpm.mobile.log.Log;
import br.com.jalvalor.icpm.mobile.model.ServerRecord;
import br.com.jalvalor.icpm.mobile.platform.ConnectionFactory;
import br.com.jalvalor.icpm.mobile.platform.IcpmApplication;
import br.com.jalvalor.icpm.mobile.signer.DeviceKeyCSR;
import br.com.jalvalor.icpm.mobile.util.PerformanceMonitor;
import java.security.SecureRandom;
import org.bouncycastle.crypto.InvalidCipherTextException;

import esec.lang.EsecRuntimeException;
import esec.lang.EsecThread;
import esec.lang.ThreadException;
import esec.security.GeneralSecurityException;
import esec.security.Key;
import esec.security.RawKey;
import esec.util.Arrays;
import esec.util.concurrent.Semaphore;
import esec.util.encoders.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply reallyStart, reallyStop and onPollingError; everything else here is shared by
 * all polling threads of one manager.
 */
public abstract class BasePollingManager implements PollingManager {

	/*
	 * Fields
	 */
	private MessageHandler handler;
	/**
	 * Kept so WaitForUserId can pass the same listener back to start once a user id shows up.
	 */
	private ResultListener pollingListener;

	/*
	 * Protected fields
	 */
	protected final SecureRandom secureRandom = new SecureRandom();

	/**
	 * One instance is shared by every polling thread; its methods lock on it, so only one
	 * challenge exchange runs at a time.
	 */
	protected final ChallengeListener challengeListener = new ChallengeListener();

	/**
	 * Set by start when no user id is known and cleared by stop; stop uses it to know that a
	 * waiter may still be running.
	 */
	protected WaitForUserId waitForUserId = null;
	/**
	 * Volatile because it is read and written from the caller's thread, the waiter thread and
	 * polling threads.
	 */
	protected volatile boolean started = false;

	protected final ConnectionFactory connectionFactory;
	protected final ConfigService configService;
	protected final ServerCache serverCache;
	protected RecordManager recordManager;

	/*
	 * Constructors
	 */
	public BasePollingManager(ConnectionFactory connectionFactory,
			ConfigService configService, ServerCache serverCache,
			RecordManager recordManager) {
		this.connectionFactory = connectionFactory;
		this.configService = configService;
		this.serverCache = serverCache;
		this.recordManager = recordManager;
	}

	/*
	 * PollingManager Interface Methods
	 */
	public void start(MessageHandler handler, ResultListener pollingListener) {
		this.handler = handler;
		this.pollingListener = pollingListener;

		// Each call made without a user id creates and starts another waiter thread; only the
		// latest is kept in waitForUserId.
		if (!hasUserId()) {
			waitForUserId = new WaitForUserId(handler);
			waitForUserId.start();

		} else {
			// Guards against running reallyStart twice, for example when the waiter calls start
			// after a caller already started polling.
			if (!started) {
				this.started = true;
				reallyStart(pollingListener);
			}
		}
	}

	/**
	 * stop clears started first, so the following start runs reallyStart again with the new
	 * handler and listener.
	 */
	public void restart(MessageHandler handler, ResultListener pollingListener) {
		stop();
		start(handler, pollingListener);
	}

	public void refresh() {
		serverCache.refresh();
	}

	public void stop() {
		// While polling waits for a user id only its waiting thread runs, and started is still false.
		if (started || waitForUserId != null) {
			started = false;

			// Interrupting ends the waiter's wait(2500), and its execute method then returns
			// without starting anything.
			if (waitForUserId != null && !waitForUserId.isInterrupted()) {
				try {
					waitForUserId.interrupt();
				} catch (SecurityException e) {

				}

				waitForUserId = null;

				Log.info(this, "The wait for user id thread was interrupted.");
			}

			// Called even when only the waiter was running, so subclasses must tolerate reallyStop
			// without a prior reallyStart.
			reallyStop();
		}
	}

	/*
	 * Public Utils methods
	 */
	public void parseRetrieveMessageResponse(ServerRecord serverRecord,
			byte[] messagesData) {
		IcpmApplication application = CDI.inject(IcpmApplication.class);

		try {
			// The reply bytes are decoded with the platform default charset, and the object is
			// serialized again only so getStatus can read its status block.
			JSONObject metaJson = new JSONObject(new String(messagesData));
			int statusCode = getStatus(metaJson.toString().getBytes());

			// On 232 the server is dropped from the record store and polling restarts over the
			// refreshed cache, so that server is no longer polled.
			if (statusCode == 232) {
				application.stopPolling();
				recordManager.remove(serverRecord);
				serverCache.refresh();
				application.startPolling();

			} else if (statusCode == 200
					|| statusCode == 100) {

				// A missing "messages" key throws JSONException, which is caught below and only
				// logged.
				JSONArray messages = metaJson.getJSONArray("messages");

				if ((messages != null) && (messages.length() > 0)) {
					if (Log.isDebugEnabled())
						Log.debug(this, String.format("[%s] [%s] The received messages is %s", getUserId(), serverRecord.getHttpUri(), messages.toString()));

					// Polling is stopped before the messages are handled, and this method does not
					// start it again.
					application.stopPolling();

					// Each array entry is a Base64 string; it is decoded and passed to the handler
					// with the flag set to false.
					for (int count = 0; count < messages.length(); count++) {
						handler.processMessage(
								Base64.decode(messages.getString(count)), false);
					}
				}

			} else {
				// This method declares no checked exceptions, so NetworkException is unchecked and
				// propagates to the caller instead of being logged here.
				throw new NetworkException(metaJson.toString());
			}

		} catch (JSONException e) {
			Log.error(this, String.format("[%s] [%s] Could not parse the received JSON.", getUserId(), serverRecord.getHttpUri()), e);

		} catch (MessageException e) {
			Log.error(this, String.format("[%s] [%s] Could not parse the received message.", getUserId(), serverRecord.getHttpUri()), e);
		}
	}

	/*
	 * Protected methods
	 */
	protected abstract void reallyStart(ResultListener pollingListener);

	protected abstract void reallyStop();

	protected abstract void onPollingError(ServerRecord serverRecord,
			Exception e);

	/**
	 * A user id counts only if it is non-null, non-empty and not "-1".
	 */
	protected boolean hasUserId() {
		return ((configService.get(ConfigOption.USER_ID) != null)
				&& (configService.get(ConfigOption.USER_ID).length() > 0) && !(configService
				.get(ConfigOption.USER_ID).equals("-1")));
	}

	protected String getUserId() {
		return configService.get(ConfigOption.USER_ID);
	}

	/**
	 * Returns an empty signature when the server record holds no key. Otherwise the algorithm
	 * handler for the key's algorithm builds an authentication engine over this manager's
	 * SecureRandom.
	 */
	protected byte[] sign(byte[] challenge, ServerRecord server)
			throws InvalidCipherTextException, GeneralSecurityException {

		byte[] signature;
		Key key = this.getKey(server);

		if (key == null) {
			signature = new byte[0];
		} else {
			IAlgorithmHandler handler = AlgorithmHandler.of(key.getAlgorithm());
			AuthenticationEngine engine = handler
					.getAuthenticationEngine(secureRandom);
			signature = engine.authenticate(challenge, key);
		}

		return signature;
	}

	/**
	 * Expects a JSON body such as {"challenge": "<Base64>"} and returns the decoded bytes; a
	 * missing key throws JSONException.
	 */
	protected byte[] extractChallenge(byte[] challengeData)
			throws JSONException {
		JSONObject json = new JSONObject(new String(challengeData));
		String challenge = json.getString("challenge");
		if (Log.isTraceEnabled())
			Log.trace(this,
					String.format("[%s] The challenge is %s", getUserId(), challenge));
		return Base64.decode(challenge);
	}

	/**
	 * Reads the code from the nested "status" object; the casings are tried in the order shown and
	 * the first match wins. Without any of them a JSONException is thrown.
	 */
	protected static int getStatus(byte[] messagesData) throws JSONException {
		JSONObject json = new JSONObject(new String(messagesData));
		JSONObject meta = json.getJSONObject("status");
		int statusCode;

		// The status code key may come with different letter casings.
		if (meta.has("statusCode")) {
			statusCode = meta.getInt("statusCode");

		} else if (meta.has("StatusCode")) {
			statusCode = meta.getInt("StatusCode");

		} else if (meta.has("statuscode")) {
			statusCode = meta.getInt("statuscode");

		} else {
			throw new JSONException("Can not found statusCode.");
		}

		return statusCode;
	}

	/**
	 * An empty salt means that no key was stored for this server, so sign falls back to an empty
	 * signature. Otherwise the stored key is decrypted with the password and salt.
	 */
	protected Key getKey(ServerRecord currentServer)
			throws InvalidCipherTextException {

		byte[] encryptedData;
		Key key;

		if (Arrays.isEmpty(currentServer.getMobileAuthKeySalt())) {
			key = null;

		} else {
			char[] password = "<KEY_PASSWORD>".toCharArray();
			byte[] salt = currentServer.getMobileAuthKeySalt();

			encryptedData = currentServer.getMobileAuthKey();
			byte[] decriptedData = CryptoHelper.decryptData(password, salt,
					encryptedData);
			// Server 0 is the MCC, which uses an ECDSA key; the others use HMAC
			if (currentServer.getServerId() == 0) {
				key = new EsecECDSAPrivateKey(decriptedData);
			} else {
				key = new RawKey("HMAC", decriptedData);
			}
		}

		return key;
	}

	/**
	 * Entry point that allows one retry when the server rejects the exchange.
	 */
	protected void exchangeMobileAuthKey(final ServerRecord serverRecord)
			throws InterruptedException {

		exchangeMobileAuthKey(true, serverRecord);
	}

	/**
	 * Marks the key as not exchanged, sends an empty request with header values 8 and 0 over HTTP
	 * only, and blocks until onSent or onError releases the semaphore. Long.parseLong throws
	 * NumberFormatException if the user id is not numeric.
	 */
	protected void exchangeMobileAuthKey(final boolean tryAgain,
			final ServerRecord serverRecord) throws InterruptedException {

		final Communicator communicator = CDI.inject(Communicator.class);
		final Semaphore semaphore = new Semaphore();

		serverRecord.setMobileAuthKeyExchanged(false);

		// Create the message that requests a new mobile auth key
		MobileHeader header = new MobileHeader(8, 0, -1, -1L,
				Long.parseLong(getUserId()), null);
		IcpmMessage message = new IcpmMessage(header, new EmptyRequestBody());

		// Send the request to the server and wait a response
		NetworkListener listener = new NetworkListener() {

			public void onError(NetworkException e) {
				Log.error(this, String.format(
								"[%s] MSS rejected the new mobile auth key",
								getUserId()), e);

				try {
					if (tryAgain) {
						Log.info(this,
								String.format(
										"[%s] This can happen because the device need change the device key in the same moment that need change the mobile auth key. The system will can try one more time.",
										getUserId()), e);
						// The retry runs inside the listener callback and blocks there on its own
						// semaphore; the outer caller is released only after the retry finishes.
						exchangeMobileAuthKey(false, serverRecord);

					} else {
						onPollingError(serverRecord, e);
					}

				} catch (InterruptedException e1) {
					onPollingError(serverRecord, e1);
					semaphore.release();
					// The semaphore is released before rethrowing so the thread waiting in acquire
					// is not left blocked.
					throw new EsecRuntimeException(e1.getMessage(), e1);
				}

				semaphore.release();
			}

			public void onSent() {
				semaphore.release();
			}

			public void onSending(int counter, boolean supportSMS, Pausable task) {
			}

			public void onReceive(Message message) {
			}
		};

		communicator.send(message, serverRecord.getServerId(), SendMode.ONLY_HTTP, 0, listener);

		/*
		 * Wait until the listener reports the result of the send
		 */
		semaphore.acquire();
	}

	/**
	 * Regenerates the device key pair asynchronously and sends its public key and signature in a
	 * request with header values 8 and 37. The semaphore is released on send success, on send
	 * error, or on key generation failure, so the caller blocks until one of these happens.
	 */
	protected void exchangeDeviceKey(final ServerRecord serverRecord)
			throws InterruptedException {

		final Encrypter encrypter = CDI.inject(Encrypter.class);
		final Communicator communicator = CDI.inject(Communicator.class);
		final Semaphore semaphore = new Semaphore();

		ResultListener resultListener = new ResultListener() {
			public void onFinished(final Object returnValue) {
				DeviceKeyCSR deviceKey = (DeviceKeyCSR) returnValue;

				// Create the new device key message
				MobileHeader header = new MobileHeader(8, 37, -1, -1L,
						Long.parseLong(getUserId()), null);
				IcpmMessage message = new IcpmMessage(header,
						new ExchangeTransportKeyRequestBody(deviceKey
								.getPublicKey(), deviceKey.getSignature()));

				// Send the new device key to the server and wait a response
				NetworkListener networkListener = new NetworkListener() {
					public void onError(NetworkException e) {
						Log.error(this, String.format("[%s] MCC rejected the new device key", getUserId()), e);
						onPollingError(serverRecord, e);
						semaphore.release();
					}

					public void onSent() {
						semaphore.release();
					}

					public void onSending(int attempts, boolean signatureChanged, Pausable task) {

					}

					public void onReceive(Message message) {
					}
				};

				communicator.send(message, serverRecord.getServerId(),SendMode.ONLY_HTTP, 0, networkListener);
			}

			public void onFailed(Exception e) {
				Log.error(this, "[" + getUserId() + "] Could not create a new device key", e);
				semaphore.release();
			}
		};

		encrypter.regenerateDeviceKeyPair(serverRecord, resultListener);

		/*
		 * Wait until the listener reports the result of the send
		 */
		semaphore.acquire();
	}

	/**
	 * Performs the challenge-response download once a polling thread has received a non-empty
	 * challenge.
	 */
	protected class ChallengeListener {

		/**
		 * Steps: extract the challenge, sign it, post the user id and Base64 signature as a form
		 * to the receive URL, then branch on the reply's status.
		 */
		public void onFinished(HttpOutputConnection out,
				ServerRecord serverRecord, NetworkMessage result)
				throws Exception {
			String userId = getUserId();

			// Locks the shared listener, so challenge exchanges from different server threads run
			// one after another.
			synchronized (this) {
				try {
					String messagesUrl = UrlHelper.receivePollingUrl(serverRecord.getHttpUri());
					
					byte[] challengeData = result.body.bytes;
					long id = PerformanceMonitor.start(this,
							"sign challenge to download message");

					byte[] challenge = extractChallenge(challengeData);
					byte[] sign = sign(challenge, serverRecord);

					PerformanceMonitor.finish(this, id);

					NameValuePair[] pairs = {
							new NameValuePair("user-id", userId),
							new NameValuePair("signature",
									Base64.encodeToString(sign)) };

					id = PerformanceMonitor.start(this, "sign signature to download message");

					NetworkMessage nwMessage = new NetworkMessage(null,
							new NetworkMessageBody.UrlEncoded(pairs),
							0);
					
					byte[] messagesData = out.sendPost(messagesUrl, nwMessage).body.bytes;
					
					PerformanceMonitor.finish(this, id);

					int status = getStatus(messagesData);

					if (Log.isDebugEnabled())
						Log.debug(this, String.format("[%s] [%s] The status of the request to get message is %d. The complete response is %s",
								getUserId(), serverRecord.getHttpUri(), status, new String(messagesData)));

					// A status of 200 or below or 232 goes to the parser, which handles only 100,
					// 200 and 232. Any other such code, for example 150, makes it throw
					// NetworkException.
					if (status <= 200 || status == 232) {
						parseRetrieveMessageResponse(serverRecord,
								messagesData);

					} else if (status == 424) {
						// The server rejected the current key, so a new one is exchanged
						if (serverRecord.getServerId() == 0) {
							exchangeDeviceKey(serverRecord);

						} else {
							exchangeMobileAuthKey(serverRecord);
						}

					} else {
						throw new NetworkException(new String(messagesData));
					}

				} catch (Exception e) {
					// NetworkException is rethrown unchanged so the polling thread can map its
					// status code; other errors are wrapped with the server URI and user id.
					if (e instanceof NetworkException) {
						throw e;
					}
					throw new EsecRuntimeException("Error on long polling in the server '"
							+ serverRecord.getHttpUri() + "' with user "
							+ getUserId() + ".", e);

				}
			}
		}

		/**
		 * Logs the error and refreshes the server cache through the manager, so a subclass's
		 * refresh override also runs.
		 */
		public void onFailed(Exception exception) {
			synchronized (this) {
				Log.error(this, "Polling failed.", exception);
				Log.info(this,
						String.format(
								"[%s] The servers will be refresh.", getUserId()));
				BasePollingManager.this.refresh();
			}
		}
	}

	/**
	 * Background thread used while no user id exists; it ends once polling starts or on interrupt.
	 */
	protected class WaitForUserId extends EsecThread {

		private MessageHandler handler;

		public WaitForUserId(MessageHandler handler) {
			super();
			this.setName("WaitForUserId");
			this.handler = handler;
		}

		@Override
		public void execute() {
			try {
				// Checks for a user id every 2.5 s. A ThreadException from checkState ends the
				// thread with only a log line.
				while (!hasUserId()) {
					checkState();

					synchronized (this) {
						try {
							wait(2500);

						} catch (InterruptedException e) {
							return;
						}
					}
				}

				checkState();

				// Checked again after the loop, and start's started guard prevents a second
				// reallyStart.
				if (hasUserId()) {
					BasePollingManager.this.start(handler, pollingListener);
				}

			} catch (ThreadException e) {
				Log.info(this, "Wait Thread for userId stopped.");
			}
		}
	}
}
