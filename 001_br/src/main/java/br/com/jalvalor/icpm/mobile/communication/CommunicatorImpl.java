/*
 * Sends encoded, authenticated messages from the device to servers and runs background polling,
 * all through one connection factory set up by inject. A send looks up the destination server
 * record in the server cache and builds a URL. On a new thread it then finalizes the message,
 * posts it as URL-encoded form fields, and passes any response body through a decode,
 * certificate-validation and authentication interceptor chain before it reaches the caller's
 * NetworkListener. Finalizing encodes the body, exchanges auth keys when needed, and authenticates
 * with the stored mobile auth key. inject must run before the other methods, because every field
 * starts null. It also picks the polling manager and registers for context changes; when the
 * application context ends, polling stops and the HTTP client is released.
 */
package br.com.jalvalor.icpm.mobile.communication;

import br.com.jalvalor.icpm.crypto.CryptoHelper;
import br.com.jalvalor.icpm.crypto.IcpmCertificate;
import br.com.jalvalor.icpm.crypto.ecdsa.EsecECDSAPrivateKey;
import br.com.jalvalor.icpm.crypto.factories.AlgorithmHandler;
import br.com.jalvalor.icpm.crypto.factories.IAlgorithmHandler;
import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.body.basic.Platform;
import br.com.jalvalor.icpm.messages.entities.header.MobileHeader;
import br.com.jalvalor.icpm.messages.entities.header.basic.SymmetricKey;
import br.com.jalvalor.icpm.messages.entities.util.MessageCodec;
import br.com.jalvalor.icpm.messages.entities.util.MessageSec;
import br.com.jalvalor.icpm.mobile.cdi.CDI;
import br.com.jalvalor.icpm.mobile.cdi.ContextChangeListener;
import br.com.jalvalor.icpm.mobile.cdi.ContextType;
import br.com.jalvalor.icpm.mobile.cdi.Destroyable;
import br.com.jalvalor.icpm.mobile.cdi.IContext;
import br.com.jalvalor.icpm.mobile.communication.polling.LongPollingManager;
import br.com.jalvalor.icpm.mobile.communication.polling.PollingManager;
import br.com.jalvalor.icpm.mobile.communication.polling.SimplePollingManager;
import br.com.jalvalor.icpm.mobile.config.ConfigOption;
import br.com.jalvalor.icpm.mobile.exceptions.NetworkException;
import br.com.jalvalor.icpm.mobile.exceptions.RecordWriteException;
import br.com.jalvalor.icpm.mobile.interceptors.AuthenticateInterceptor;
import br.com.jalvalor.icpm.mobile.interceptors.DecodeInterceptor;
import br.com.jalvalor.icpm.mobile.interceptors.FaultResponseInterceptor;
import br.com.jalvalor.icpm.mobile.interceptors.InterceptorChain;
import br.com.jalvalor.icpm.mobile.interceptors.ValidateCertificateInterceptor;
import br.com.jalvalor.icpm.mobile.interfaces.Communicator;
import br.com.jalvalor.icpm.mobile.interfaces.ConfigService;
import br.com.jalvalor.icpm.mobile.interfaces.Encrypter;
import br.com.jalvalor.icpm.mobile.interfaces.RecordManager;
import br.com.jalvalor.icpm.mobile.interfaces.ServerCache;
import br.com.jalvalor.icpm.mobile.kaspersky.KasperskyService;
import br.com.jalvalor.icpm.mobile.listeners.MessageHandler;
import br.com.jalvalor.icpm.mobile.listeners.NetworkListener;
import br.com.jalvalor.icpm.mobile.listeners.ResultListener;
import br.com.jalvalor.icpm.mobile.log.Log;
import br.com.jalvalor.icpm.mobile.model.KeyRecord;
import br.com.jalvalor.icpm.mobile.model.KeyStatus;
import br.com.jalvalor.icpm.mobile.model.ServerRecord;
import br.com.jalvalor.icpm.mobile.platform.ConnectionFactory;
import br.com.jalvalor.icpm.mobile.signer.PasswordWrapper;
import br.com.jalvalor.icpm.mobile.util.PerformanceMonitor;
import java.security.SecureRandom;
import org.bouncycastle.crypto.InvalidCipherTextException;

import esec.lang.EsecRuntimeException;
import esec.security.GeneralSecurityException;
import esec.security.Key;
import esec.security.PrivateKey;
import esec.security.PublicKey;
import esec.security.RawKey;
import esec.util.Arrays;
import esec.util.encoders.Base64;

import java.util.Calendar;

@SuppressWarnings("unused")
public class CommunicatorImpl implements Communicator, Destroyable, ContextChangeListener {
    
    /**
     * The collaborator fields are all set only by inject and stay null until it has run.
     */
    private ConfigService configService;
    private ConnectionFactory connectionFactory;
    private Encrypter encrypter;
    private Platform platform;
    /**
     * This is chosen in inject from the platform value and published to CDI so other code can
     * reach the same instance.
     */
    private PollingManager pollingManager;
    private RecordManager recordManager;
    private ServerCache serverCache;

    /**
     * The call dereferences pollingManager directly, so inject must have run first; both callbacks
     * are passed on unchanged to the manager's restart.
     */
    @Override
    public void startPolling(final MessageHandler messageHandler, final ResultListener resultListener) {
        pollingManager.restart(messageHandler, resultListener);
    }

    /**
     * The null check lets this run before inject, and it is reached from destroy and
     * onContextEnded as well as from callers.
     */
    @Override
    public void stopPolling() {
        if (pollingManager != null) {
            pollingManager.stop();
        }
    }

    @Override
    public void destroy() {
        Log.debug(this, "Stopping the polling thread");
        stopPolling();
    }

    /**
     * The result comes only from the connection factory's internet check; no server is contacted.
     */
    @Override
    public boolean isConnected() {
        return connectionFactory.hasInternet();
    }
    
    /**
     * The true sync flag affects only the URL built by UrlHelper; the request itself still runs on
     * the background thread started by startCommunication, so this call returns before the
     * listener fires.
     */
    @Override
    public void send(final Message message, final int serverId, final SendMode sendMode, final int authMode,
            final NetworkListener listener) {
        doSend(message, listener, serverId, true, authMode, false);
    }
    
    /**
     * This is identical to send except that the sync flag passed to the URL builder is false.
     */
    @Override
    public void sendAsync(final Message message, final int serverId, SendMode sendMode, final int authMode,
            final NetworkListener listener) {
        doSend(message, listener, serverId, false, authMode, false);
    }

    /**
     * The update URL is built from the server URI alone, so authMode only selects the form fields;
     * with authMode 0 an extra version field is added to the body.
     */
    @Override
    public void update(Message message, int serverId, SendMode sendMode, int authMode, NetworkListener listener) {
        doSend(message, listener, serverId, true, authMode, true);
    }
    
    /**
     * The cache is refreshed before pull so the record used reflects the latest stored state. For
     * example, update false, authMode 2 and syncMode true give sendMessageUrl(uri, 2, true).
     */
    private void doSend(final Message message, final NetworkListener listener, final int serverId, boolean syncMode,
            final int authMode, boolean update) {
        serverCache.refresh();
        final ServerRecord destServer = serverCache.pull(serverId);
        String targetUrl;
        if (update) {
            targetUrl = UrlHelper.updateMessageUrl(destServer.getHttpUri());
        } else {
            targetUrl = UrlHelper.sendMessageUrl(destServer.getHttpUri(), authMode, syncMode);
        }
        startCommunication(message, listener, authMode, destServer, targetUrl, update);
    }

    /**
     * Each call starts its own thread, so every listener callback arrives on that thread rather
     * than on the caller's, and concurrent sends do not share a connection.
     */
    private void startCommunication(final Message message, final NetworkListener listener, final int authMode,
            final ServerRecord destServer, final String targetUrl, final boolean update) {
        
        new Thread("CommunicatorSenderThread") {
            // The chain is assigned in callListener before callNext runs, so
            // chainListener.onFinished reads the chain built for this thread's response.
            private InterceptorChain chain;
        
            // On success the listener receives the message held by the chain after all
            // interceptors have run; on failure it receives a NetworkException that wraps the
            // cause.
            private ResultListener chainListener = new ResultListener() {
                
                @Override
                public void onFinished(Object returnValue) {
                    listener.onReceive(chain.getMessage());
                }
                
                @Override
                public void onFailed(Exception exception) {
                    listener.onError(new NetworkException("Error pre-processing the response", exception));
                }

            };
            @Override
            public void run() {
                // Each thread gets its own connection, and the finally block closes it on every
                // path, including thrown exceptions.
                HttpOutputConnection connection = connectionFactory.getHttpOutputConnection();
                String url = targetUrl;
            
                try {
                    // Key exchange inside finalizeMessage saves new keys to the server record
                    // before anything goes over the network, so a send that fails afterwards still
                    // leaves the exchanged keys stored.
                    byte[] payload = finalizeMessage(message, destServer);
                    
                    NameValuePair[] bodyFields = null;
                    // authMode chooses the form fields: 0 sends only the base64 message (plus a
                    // version on updates), and 2 adds a device fingerprint. Any other value throws
                    // IllegalStateException, which the generic catch reports to the listener as a
                    // NetworkException.
                    switch (authMode) {
                    case 0:
                        
                        if (update) {
                            bodyFields = new NameValuePair.Builder()
                                                .add("message-base64", Base64.encodeToString(payload))
                                                .add("version","1.14")
                                                .build();
                        } else {
                            bodyFields = new NameValuePair.Builder()
                                                .add("message-base64", Base64.encodeToString(payload))
                                                .build();                           
                        }
                        break;
                    
                    case 2: {
                        long id = PerformanceMonitor.start(this, "kaspersky fingerprint");
                        KasperskyService kasperskyService = CDI.inject(KasperskyService.class, false);
                        
                        // When no fingerprint service can be injected, the IllegalStateException
                        // below reaches the listener through the generic catch, wrapped in a
                        // NetworkException.
                        if (kasperskyService != null) {
                            String kasperskyDna = kasperskyService.generateFingerprint();
                            bodyFields = new NameValuePair.Builder()
                                                .add("message-base64", Base64.encodeToString(payload))
                                                .add("dna", kasperskyDna)
                                                .build();
                        
                            PerformanceMonitor.finish(this, id);
                        } else {
                            throw new IllegalStateException("Fingerprint service not available for AuthMode: " + authMode);
                        }
                        break;
                    }

                    default:
                        throw new IllegalStateException("Unknown AuthMode: " + authMode);
                    }
                    long id = PerformanceMonitor.start(this, "send post request");
                    // The null first argument and the 0 are passed the same way by every other
                    // request builder in this class.
                    NetworkMessage request = new NetworkMessage(null,
                            new NetworkMessageBody.UrlEncoded(bodyFields),
                            0);
                    Log.info(this, "Sending msg to " + url);

                    NetworkMessage response;

                    // This is a substring test, so any URL containing "https" anywhere uses HTTP
                    // basic auth with the configured user id and random password; all others get a
                    // plain POST.
                    if (url.contains("https")) {
                        response = connection.sendHttpBasic(url, getUserId(), 
                                configService.get(ConfigOption.RANDOM_PASSWORD),request);
                    } else {
                        response = connection.sendPost(url, request);
                    }
                    
                    PerformanceMonitor.finish(this, id);

                    // onSent fires only after the response has arrived, and it precedes onReceive
                    // or onError, which callListener may trigger.
                    listener.onSent();

                    callListener(response);
                } catch (NetworkException e) {
                    Log.info(this, "Failed sending message.", e);
                    new FaultResponseInterceptor(e, listener).onMessage();
                } catch (Exception e) {
                    Log.info(this, "Failed sending message.", e);
                    listener.onError(new NetworkException("Error trying to send.", e));
                } finally {
                    if (connection != null) {
                        connection.close();
                    }
                }
            }

            // A null response or an empty body produces onReceive(null) without running the chain;
            // only a non-empty body is decoded, validated and authenticated.
            private void callListener(NetworkMessage response) {
                byte[] messageBytes;

                if (response != null) {
                    messageBytes = response.body.bytes;
                } else {
                    messageBytes = null;
                }

                if (messageBytes == null || messageBytes.length == 0) {
                    listener.onReceive(null);
                } else {
                    chain = newDefaultChain(messageBytes);
                    chain.callNext();
                }
            }

            private InterceptorChain newDefaultChain(byte[] responseBytes) {
                // The chain reports through chainListener, so its result reaches the caller's
                // listener instead of being returned here.
                InterceptorChain chain = new InterceptorChain(chainListener, responseBytes, null);
                // Interceptors are added in the order decode, validate certificate, authenticate,
                // and callNext in callListener starts the chain.
                chain.addInterceptor(new DecodeInterceptor());
                chain.addInterceptor(new ValidateCertificateInterceptor());
                chain.addInterceptor(new AuthenticateInterceptor());
                return chain;
            }
            
        }.start();
    }
    
    /**
     * Unlike doSend, this does not refresh the server cache. It always uses auth mode 0 and the
     * asynchronous URL, and always posts with basic auth. Exceptions thrown while preparing the
     * request are only logged, and the result goes to a LogListener.
     */
    @Override
    public void sendQuietly(final Message message, final int serverId) {
        try {
            final ServerRecord destServer = serverCache.pull(serverId);
            byte[] payload = finalizeMessage(message, destServer);
            String url = UrlHelper.sendMessageUrl(destServer.getHttpUri(), 0, false);

            LogListener logger = new LogListener();
            sendPost(url, payload, logger);
        } catch (Exception e) {
            Log.warn(this, "Error when send message.", e);
        }
    }

    /**
     * The document hash goes into the URL; the listener receives the whole HttpsResponse object
     * from sendHttpsGet, not raw bytes.
     */
    @Override
    public void requestDocument(final int serverId, String hash, final ResultListener listener) {
        final ServerRecord destServer = serverCache.pull(serverId);
        Log.debug(this, "Document " + hash + " requested.", null);
        String url = UrlHelper.downloadDocUrl(destServer.getHttpUri(), hash);
        sendHttpsGet(url, listener);
    }

    /**
     * The import always goes to server 0 through the authenticated sendPost, with the certificate
     * base64-encoded and generated-in-hardware always sent as "true".
     */
    @Override
    public void importCertificate(byte[] certificate, final ResultListener listener) {
        String url = UrlHelper.importCertificateUrl(serverCache.pull(0).getHttpUri());
        String userId = configService.get(ConfigOption.USER_ID);

        NameValuePair[] fields = {
                new NameValuePair("user-id", userId),
                new NameValuePair("generated-in-hardware", "true"),
                new NameValuePair("certificate", Base64.encodeToString(certificate)) };

        sendPost(url, fields, listener);
    }

    /**
     * The fingerprint is registered with server 0 through a plain POST without basic auth. The
     * listener receives the body bytes, and a null response fails with an exception that is routed
     * to onFailed.
     */
    @Override
    public void registerKaspersky(final String dna, final ResultListener listener) {
        final String targetUrl = UrlHelper.registerKasperskyDnaUrl(serverCache.pull(0).getHttpUri());
        
        Thread sender = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpOutputConnection connection = connectionFactory.getHttpOutputConnection();
                try {
                    NameValuePair[] bodyFields = new NameValuePair.Builder()
                                                        .add("user-id", getUserId())
                                                        .add("dna", dna)
                                                        .build();
                    
                    NetworkMessage request = new NetworkMessage(null, new NetworkMessageBody.UrlEncoded(bodyFields),
                            0);

                    NetworkMessage response = connection.sendPost(targetUrl, request);

                    listener.onFinished(response.body.bytes);
                } catch (Exception e) {
                    listener.onFailed(e);
                } finally {
                    if (connection != null) {
                        connection.close();
                    }
                }
            }
        });

        sender.start();
    }

    /**
     * The order of steps matters. The body is encoded first; exchangeKeys may then put a signed
     * symmetric key into the header and store a new mobile auth key; getKey then reads that stored
     * key, so a freshly exchanged key is the one used to authenticate.
     */
    private byte[] finalizeMessage(final Message message, final ServerRecord destServer) throws InvalidCipherTextException,
            RecordWriteException, GeneralSecurityException {
        SecureRandom random = new SecureRandom(encrypter.getSecureSeed());
        MessageCodec codec = new MessageCodec();
        codec.encodeBody(message);
        
        exchangeKeys(message, destServer);
        
        Key key = getKey(destServer);
        
        // When no mobile auth key salt is stored, the key is null and the message is encoded
        // without authentication; message types with value 37 are never authenticated.
        if (key != null && message.getHeader().getType().getValue() != 37) {
            codec.authenticate(message, key, random);
        }
        Log.info(this, "Message to encode: " + message);
        return codec.encode(message);
    }

    /**
     * Both exchanges require a server id other than 0, so server 0 never triggers either. Example:
     * on a feature phone with the default key and server 3 whose server auth key is not yet
     * exchanged, the server key is exchanged. The mobile key is exchanged as well if the message
     * type value is 26 or the mobile key is empty or not yet exchanged.
     */
    private void exchangeKeys(final Message message, final ServerRecord destServer)
            throws InvalidCipherTextException {
        SecureRandom random = new SecureRandom(encrypter.getSecureSeed());
        boolean featurePhone = platform.isFeaturePhone();
        boolean isMss = destServer.getServerId() != 0;
        // defaultKey is true when PasswordWrapper reports that no password is needed; it gates the
        // server key exchange and chooses the signing key below.
        boolean defaultKey = !PasswordWrapper.needPassword(false);
        boolean exchangeServerAuthKey = (Arrays.isEmpty(destServer.getServerAuthKey()) || !destServer
                .getServerAuthKeyExchanged()) && defaultKey
                && isMss && featurePhone;
        boolean exchangeMobileAuthKey = ((message.getHeader().getType().getValue() == 26) 
                            || Arrays.isEmpty(destServer.getMobileAuthKey()) 
                            || !destServer.getMobileAuthKeyExchanged()) && isMss;
                
        
        byte[] newSecretKey = null;
        byte[] newServerAuthKey = null;
        byte[] newMobileAuthKey = null;

        if (exchangeServerAuthKey) {
            Log.trace(this, "The server auth key will exchange now.");
            newServerAuthKey = exchangeServerAuthKey(message, destServer);
        }
        
        if (exchangeMobileAuthKey) {
            Log.trace(this, "The mobile auth key will exchange now.");
            newMobileAuthKey = exchangeMobileAuthKey(message, destServer);
        }
                
        // A symmetric key is built, ciphered and signed only when at least one new key was
        // produced; otherwise the header is left as it is.
        if (!Arrays.isEmpty(newSecretKey) || !Arrays.isEmpty(newServerAuthKey) || !Arrays.isEmpty(newMobileAuthKey)) {
            
            SymmetricKey symKey = MessageSec.newSymKey(0, newSecretKey, newServerAuthKey, newMobileAuthKey);
            Log.trace(this, "Cipher keys...");

            // The new keys are ciphered with the public key from the destination server's stored
            // certificate, so that certificate must be present and decodable.
            PublicKey serverPbk = IcpmCertificate.decode(destServer.getCertificate()).getPublicKey();
            MessageSec.cipher(symKey, serverPbk, random);

            Log.trace(this, "Signing keys...");
            Integer signCertId = null;
            PrivateKey signKey;

            // With the default key, signing uses the device key record, decrypted with the
            // PasswordWrapper password, and sends its certificate id. Otherwise it uses server 0's
            // mobile auth key as an ECDSA key, and signCertId stays null.
            if (defaultKey) {
                // When no record has a valid certificate, the exception below stops the whole send
                // and reaches the listener through the generic catch.
                KeyRecord keyRecord = getKeyRecord();

                if (keyRecord != null) {
                    IAlgorithmHandler algHandler = AlgorithmHandler.of(keyRecord.getAlgorithm());
                    byte[] decryptedBytes = CryptoHelper.decryptData(PasswordWrapper.getPassword(false),
                            keyRecord.getSalt(), keyRecord.getPrivateKey());
                    signKey = algHandler.decodePrivateKey(decryptedBytes);
                    signCertId = new Integer(keyRecord.getCertificateId());
                } else {
                    throw new IllegalStateException("Valid key not found.");
                }
            } else {
                ServerRecord mccServer = recordManager.query(ServerRecord.class)
                        .where(ServerRecord.SERVER_ID).eq(0L).singleResult();

                byte keyDecrypted[] = CryptoHelper.decryptData("<KEY_PASSWORD>".toCharArray(),
                        mccServer.getMobileAuthKeySalt(), mccServer.getMobileAuthKey());

                signKey = new EsecECDSAPrivateKey(keyDecrypted);
            }
            // The symmetric key is put into the header only after signing succeeds, so a failed
            // signature leaves no unsigned key in the message; the checked exception is rethrown
            // unchecked.
            try {
                MessageSec.sign(symKey, signCertId, signKey, random);
                ((MobileHeader) message.getHeader()).getMobileInfo().setSymmetricKey(symKey);
            } catch (GeneralSecurityException e) {
                throw new EsecRuntimeException("The sign keys failed.", e);
            }
        }
    }

    /**
     * The current key and salt are copied into the old fields before being overwritten, so one
     * previous server auth key is kept. The plaintext new key is returned so it can be placed in
     * the symmetric key.
     */
    private byte[] exchangeServerAuthKey(final Message message, final ServerRecord destServer)
            throws InvalidCipherTextException {
        SecureRandom random = new SecureRandom(encrypter.getSecureSeed());
        Log.debug(this, "Generating new server auth key...");
        // Old server auth key
        destServer.setOldServerAuthKey(destServer.getServerAuthKey());
        destServer.setOldServerAuthKeySalt(destServer.getServerAuthKeySalt());

        // New server auth key
        byte[] newServerAuthKey = encrypter.generateAuthKey();

        Log.trace(this, "Encrypting server auth key...");
        // A fresh 20-byte random salt is drawn for each exchange and stored next to the encrypted
        // key, since it is needed to decrypt it later.
        byte[] salt = new byte[20];
        random.nextBytes(salt);
        destServer.setServerAuthKeySalt(salt);
        destServer.setServerAuthKey(CryptoHelper.encryptData(
                PasswordWrapper.getPassword(false), salt, newServerAuthKey));
        // The exchanged flag and time are set before saving, so the next exchangeKeys check sees
        // this key as already exchanged.
        destServer.setServerAuthKeyExchanged(true);
        destServer.setServerAuthKeyExchangeTime(Calendar.getInstance().getTime());
        recordManager.save(destServer);
        return newServerAuthKey;
    }
    
    /**
     * The mobile auth key is encrypted with the same fixed password that getKey and the
     * non-default signing branch of exchangeKeys decrypt with, and that DeviceKeyGenerateThread
     * and BasePollingManager.getKey use for the device key. These places must change together,
     * or stored keys stop decrypting.
     */
    private byte[] exchangeMobileAuthKey(final Message message, final ServerRecord destServer)
            throws InvalidCipherTextException {
        // Unlike the server auth key, no old copy and no exchange time are kept here; the previous
        // mobile key and salt are simply overwritten.
        SecureRandom random = new SecureRandom(encrypter.getSecureSeed());
        
        Log.debug(this, "Generating new mobile auth key... " + destServer);        

        // New mobile auth key
        byte[] newMobileAuthKey = encrypter.generateAuthKey();

        Log.trace(this, "Encrypting mobile auth key...");
        byte[] salt = new byte[20];
        random.nextBytes(salt);
        destServer.setMobileAuthKeySalt(salt);
        destServer.setMobileAuthKey(CryptoHelper.encryptData("<KEY_PASSWORD>".toCharArray(), salt, newMobileAuthKey));
        destServer.setMobileAuthKeyExchanged(true);
        // The record is saved at once, so getKey, which runs right after exchangeKeys in
        // finalizeMessage, decrypts this new key.
        recordManager.save(destServer);
        return newMobileAuthKey;
    }
    
    /**
     * An ECC record with a valid certificate is preferred, falling back to the first record of any
     * algorithm with a valid certificate; the method returns null when none exists.
     */
    private KeyRecord getKeyRecord() {
        KeyRecord record = recordManager.query(KeyRecord.class)
                .where(KeyRecord.ALGORITHM).eq("ECC")
                .where(KeyRecord.STATUS).eq(KeyStatus.CERTIFICATE_VALID).first();
        
        if (record == null) {
            record = recordManager.query(KeyRecord.class)
                    .where(KeyRecord.STATUS).eq(KeyStatus.CERTIFICATE_VALID).first();
        }
        return record;
    }

    /**
     * A plain GET without auth runs on a new thread, and the listener receives the whole
     * NetworkMessage.
     */
    void sendGet(final String url, final ResultListener listener) {
        Thread sender = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpOutputConnection conn = connectionFactory.getHttpOutputConnection();
                try {
                    long id = PerformanceMonitor.start(this, "send get request");

                    NetworkMessage result = conn.sendGet(url);
                                
                    PerformanceMonitor.finish(this, id);
                    listener.onFinished(result);
                } catch (Exception e) {
                    Log.debug(this, "Error on call send GET.", e);
                    listener.onFailed(e);
                } finally {
                    if (conn != null) {
                        conn.close();
                    }
                }
            }
        });

        sender.start();
    }
    
    /**
     * The same GET flow goes through sendHttps, and the listener receives the HttpsResponse
     * object.
     */
    void sendHttpsGet(final String url, final ResultListener listener) {
        Thread sender = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpOutputConnection conn = connectionFactory.getHttpOutputConnection();
                try {
                    long id = PerformanceMonitor.start(this, "send get request");

                    HttpsResponse result = conn.sendHttps(url);
                                
                    PerformanceMonitor.finish(this, id);
                    listener.onFinished(result);
                } catch (Exception e) {
                    Log.debug(this, "Error on call send GET.", e);
                    listener.onFailed(e);
                } finally {
                    if (conn != null) {
                        conn.close();
                    }
                }
            }
        });

        sender.start();
    }

    /**
     * This always uses basic auth with the configured user id and random password, whatever the
     * URL scheme, unlike startCommunication. The listener receives only the response body bytes.
     */
    void sendPost(final String url, final NameValuePair[] payload, final ResultListener listener) {
        Thread sender = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpOutputConnection conn = connectionFactory.getHttpOutputConnection();
                try {
                    long id = PerformanceMonitor.start(this, "send post request");

                    NetworkMessage message = new NetworkMessage(null, new NetworkMessageBody.UrlEncoded(payload),
                            0);
                    
                    NetworkMessage result = conn.sendHttpBasic(url, getUserId(), 
                            configService.get(ConfigOption.RANDOM_PASSWORD), message);
                                
                    PerformanceMonitor.finish(this, id);
                    listener.onFinished(result.body.bytes);
                } catch (Exception e) {
                    Log.debug(this, "Error on call send POST.", e);
                    listener.onFailed(e);
                } finally {
                    if (conn != null) {
                        conn.close();
                    }
                }
            }
        });

        sender.start();
    }

    /**
     * The bytes are wrapped in the same message-base64 field that startCommunication uses, then
     * sent through the authenticated form POST.
     */
    void sendPost(final String url, final byte[] payload, final ResultListener listener) {
        NameValuePair[] fields = { new NameValuePair("message-base64", Base64.encodeToString(payload)) };

        sendPost(url, fields, listener);
    }

    /**
     * This is static and takes the factory as a parameter, so it needs no injected state. It runs
     * on the calling thread, and results reach the listener through the SMS connection.
     */
    static void sendSms(final String url, final byte[] payload, final ResultListener listener,
            ConnectionFactory con) {
        
        SmsOutputConnection smsConnection = con.getSmsOutputConnection();
        
        smsConnection.send(listener, url, payload);
      
    }
    
    private Key getKey(final ServerRecord currentServer) throws InvalidCipherTextException {
        Key key;
        // An empty salt, not an empty key, marks the server as having no mobile auth key; the
        // method then returns null and finalizeMessage skips authentication.
        if (Arrays.isEmpty(currentServer.getMobileAuthKeySalt())) {
            key = null;
        } else {
            byte[] keyDecrypted = CryptoHelper.decryptData("<KEY_PASSWORD>".toCharArray(),
                    currentServer.getMobileAuthKeySalt(), currentServer.getMobileAuthKey());
            // The MCC server (id 0) uses an ECDSA key, other servers an HMAC key
            key = currentServer.getServerId() == 0 ? new EsecECDSAPrivateKey(keyDecrypted) : new RawKey("HMAC", keyDecrypted);
        }
        return key;
    }  

    /**
     * Starting a context needs no action here; only context ends are handled.
     */
    @Override
    public void onContextStarted(IContext newContext) {

    }

    @Override
    public void onContextEnded(IContext oldContext) {
        // Only the end of the APPLICATION context releases the HTTP client and stops polling;
        // ending any other context type changes nothing.
        if (ContextType.APPLICATION.equals(oldContext.getContextType())) {
            connectionFactory.releaseHttpClient();
            stopPolling();
        }
    }

    /**
     * The value is read from config on each call, so a changed user id takes effect on the next
     * request.
     */
    private String getUserId() {
        return configService.get(ConfigOption.USER_ID);
    }

    /**
     * The collaborators are injected before initHttpClient and before the polling manager is
     * built, because both use them. A platform value of 2 selects SimplePollingManager and any
     * other value selects LongPollingManager.
     */
    @Override
    public void inject() {
        connectionFactory = CDI.inject(ConnectionFactory.class);
        configService = CDI.inject(ConfigService.class);
        serverCache = CDI.inject(ServerCache.class);
        recordManager = CDI.inject(RecordManager.class);
        platform = CDI.inject(Platform.class);
        encrypter = CDI.inject(Encrypter.class);
        CDI.addContextChangeListener(this);

        connectionFactory.initHttpClient();

        
        if(platform.getValue() == 2) {
            pollingManager = new SimplePollingManager(connectionFactory, configService, serverCache, recordManager);
        } else {
            pollingManager = new LongPollingManager(connectionFactory, configService, serverCache, recordManager);
        }

        // The chosen manager is published to CDI so other components receive this same instance.
        CDI.outject(PollingManager.class, pollingManager);
    }

}
