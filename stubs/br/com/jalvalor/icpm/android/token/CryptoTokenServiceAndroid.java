// Stand-in for the hardware token (an A3 smartcard or USB token, with its driver app) behind
// mobile.platform.CryptoTokenService, which can't be had: a software token. Its card holds its own
// keys and their certificates in a PKCS#12 under the token's PIN; the keys never leave it: the
// token lists the certificates and signs (RSA PKCS#1 v1.5 over the hash's DigestInfo, as a token
// does) when given the PIN. The card is plugged in and out as the device's user does
// (plugIn/unplug). IcpmApplicationAndroid registers it on CDI.
package br.com.jalvalor.icpm.android.token;

import br.com.jalvalor.icpm.common.DataTypes;
import br.com.jalvalor.icpm.crypto.Hash;
import br.com.jalvalor.icpm.mobile.exceptions.SmartcardConnectException;
import br.com.jalvalor.icpm.mobile.exceptions.SmartcardPasswordException;
import br.com.jalvalor.icpm.mobile.exceptions.SmartcardUnsupportedException;
import br.com.jalvalor.icpm.mobile.listeners.ResultListener;
import br.com.jalvalor.icpm.mobile.platform.CryptoTokenService;
import br.com.jalvalor.icpm.mobile.signer.KeyStoreEntryImpl;
import br.com.jalvalor.icpm.mobile.signer.PublicKeyStoreEntry;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;
import java.util.concurrent.Callable;

/**
 * The token as the app calls it: each operation runs on a thread of its own, as a token's driver
 * does, and reports through its listener; while paused, it holds its result back until resumed;
 * cancelled, it reports nothing.
 */
public class CryptoTokenServiceAndroid implements CryptoTokenService {

    /** DigestInfo prefixes (DER) for SHA-256, SHA-1 and SHA-512 hashes. */
    private static final byte[] SHA256_INFO = hex("3031300d060960864801650304020105000420");
    private static final byte[] SHA1_INFO = hex("3021300906052b0e03021a05000414");
    private static final byte[] SHA512_INFO = hex("3051300d060960864801650304020305000440");

    /** The card in the reader, or null. */
    private static byte[] card;

    private boolean connected;
    private Thread worker;
    private boolean paused;
    private boolean cancelled;

    /** The user plugs a token in: its card, a PKCS#12 under the token's PIN. */
    public static synchronized void plugIn(byte[] pkcs12) {
        card = pkcs12.clone();
    }

    /** The user takes the token out. */
    public static synchronized void unplug() {
        card = null;
    }

    private static synchronized byte[] card() {
        return card;
    }

    @Override
    public void connect(ResultListener listener) {
        run(listener, new Callable<Object>() {
            public Object call() {
                if (card() == null) {
                    throw new SmartcardConnectException("No token is plugged in");
                }
                connected = true;
                return null;
            }
        });
    }

    @Override
    public void disconnect() {
        connected = false;
    }

    @Override
    public boolean isConnected() {
        return connected && card() != null;
    }

    /** The certificates of the card's keys, as PublicKeyStoreEntry, once the PIN opens it. */
    @Override
    public void listCertificates(final char[] password, ResultListener listener) {
        run(listener, new Callable<Object>() {
            public Object call() throws Exception {
                KeyStore store = open(password);
                Vector<PublicKeyStoreEntry> entries = new Vector<PublicKeyStoreEntry>();
                for (Enumeration<String> aliases = store.aliases(); aliases.hasMoreElements();) {
                    String alias = aliases.nextElement();
                    if (store.isKeyEntry(alias)) {
                        entries.add(new KeyStoreEntryImpl(alias, (X509Certificate) store.getCertificate(alias)));
                    }
                }
                return entries;
            }
        });
    }

    /** Not called by the app: this token makes no certificate requests. */
    @Override
    public void generateCsr(PublicKeyStoreEntry publicKeyStoreEntry, ResultListener listener) {
        listener.onFailed(new SmartcardUnsupportedException("This token makes no certificate requests"));
    }

    /** Signs hash with the key under alias once the PIN opens the card: the signature, a byte[]. */
    @Override
    public void sign(final Hash hash, final String alias, final char[] password, ResultListener listener) {
        run(listener, new Callable<Object>() {
            public Object call() throws Exception {
                PrivateKey key = (PrivateKey) open(password).getKey(alias, password);
                Signature signer = Signature.getInstance("NONEwithRSA");
                signer.initSign(key);
                signer.update(digestInfo(hash));
                return signer.sign();
            }
        });
    }

    @Override
    public synchronized boolean isWorking(int secureStatus) {
        return worker != null && worker.isAlive();
    }

    @Override
    public synchronized void pauseThread() {
        paused = true;
    }

    @Override
    public synchronized void resumeThread() {
        paused = false;
        notifyAll();
    }

    @Override
    public synchronized void cancelThread() {
        cancelled = true;
        paused = false;
        notifyAll();
    }

    /** The card opened with the PIN; a wrong PIN is a SmartcardPasswordException. */
    private static KeyStore open(char[] password) throws Exception {
        byte[] pkcs12 = card();
        if (pkcs12 == null) {
            throw new SmartcardConnectException("No token is plugged in");
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try {
            store.load(new ByteArrayInputStream(pkcs12), password);
        } catch (Exception e) {
            throw new SmartcardPasswordException("The token refuses the PIN", e);
        }
        return store;
    }

    /** What the token signs: the DigestInfo of a SHA-256, SHA-1 or SHA-512 hash; a RAW hash as it is. */
    private static byte[] digestInfo(Hash hash) {
        byte[] prefix;
        switch (hash.getType().ordinal) {
        case DataTypes.SHA256_ORDINAL:
            prefix = SHA256_INFO;
            break;
        case DataTypes.SHA1_ORDINAL:
            prefix = SHA1_INFO;
            break;
        case DataTypes.SHA512_ORDINAL:
            prefix = SHA512_INFO;
            break;
        case DataTypes.RAW_ORDINAL:
            prefix = new byte[0];
            break;
        default:
            throw new SmartcardUnsupportedException("The token can't sign a " + hash.getType() + " hash");
        }
        byte[] info = new byte[prefix.length + hash.getBytes().length];
        System.arraycopy(prefix, 0, info, 0, prefix.length);
        System.arraycopy(hash.getBytes(), 0, info, prefix.length, hash.getBytes().length);
        return info;
    }

    /** Runs operation on the token's thread and reports its result to listener, unless cancelled. */
    private synchronized void run(final ResultListener listener, final Callable<Object> operation) {
        cancelled = false;
        worker = new Thread("CryptoTokenThread") {
            @Override
            public void run() {
                Object result = null;
                Exception failure = null;
                try {
                    result = operation.call();
                } catch (Exception e) {
                    failure = e;
                }
                if (proceed()) {
                    if (failure == null) {
                        listener.onFinished(result);
                    } else {
                        listener.onFailed(failure);
                    }
                }
            }
        };
        worker.start();
    }

    /** Waits while paused; whether the result is still wanted. */
    private synchronized boolean proceed() {
        while (paused) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return !cancelled;
    }

    private static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
