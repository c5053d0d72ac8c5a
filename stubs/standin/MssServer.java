// Stand-in for a signature server (MSS) of the ICPM network, which can't be had: a small HTTPS
// server on 127.0.0.1:48444 beside the stand-in MCC, built on the project's own message classes.
// Its certificate (an IcpmCertificate whose httpUri is its address) is issued by the MCC. It
// starts a handshake (type 25, which the MCC forwards to the user's polling), opens the
// authentication key that the app seals to its key in the type 26 (ECIES, signed with the device
// key the MCC knows), verifies with that key what the app sends it, and serves its own queue to
// the app's polling once the app has made it active. It asks the app to sign a document with a
// certificate the MCC issued (type 5) and verifies the signature that comes back (type 6) with
// that certificate's key.
package standin;

import br.com.jalvalor.icpm.crypto.IcpmCertificate;
import br.com.jalvalor.icpm.crypto.ecdsa.EsecECDSAPrivateKey;
import br.com.jalvalor.icpm.crypto.ecdsa.EsecECDSAPublicKey;
import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.body.SignatureResponseBody;
import br.com.jalvalor.icpm.messages.entities.body.basic.DataType;
import br.com.jalvalor.icpm.messages.entities.header.MobileHeader;
import br.com.jalvalor.icpm.messages.entities.header.basic.SymmetricKey;
import br.com.jalvalor.icpm.messages.entities.util.MessageCodec;
import br.com.jalvalor.icpm.messages.entities.util.MessageSec;
import br.com.jalvalor.icpm.messages.factories.FaultResponseMessageFactory;
import br.com.jalvalor.icpm.messages.factories.HandshakeRequestMessageFactory;
import br.com.jalvalor.icpm.messages.factories.SignatureRequestMessageFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import esec.security.PrivateKey;
import esec.security.PublicKey;
import esec.security.RawKey;
import esec.util.encoders.Base64;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


/**
 * The MSS (server {@link #ID}) as the app sees it: POST /restful/gateway/messageV2[/synch] and GET
 * /restful/gateway/messages/retrieveV2 on its own address, with the same HTTP Basic user and
 * password that the MCC gave the app. Its messages are signed with its key (ECDSA, the
 * certificate's); the app's are authenticated with the HMAC key the app handed it.
 */
public class MssServer {

    public static final int PORT = 48444;

    /** The MSS's server id: its certificate's subject id. */
    public static final int ID = 1;

    private final MccServer mcc;
    private final PrivateKey key;
    private final byte[] certificate;
    private final SecureRandom random = new SecureRandom();
    private final MessageCodec codec = new MessageCodec();

    /** Each user's authentication key (HMAC), as the app's last sealed key block gave it. */
    private final Map<Long, byte[]> authKeys = new HashMap<Long, byte[]>();
    private final Map<Long, Deque<String>> queues = new HashMap<Long, Deque<String>>();
    private final List<Message> received = new ArrayList<Message>();
    /** The signature requests sent, by transaction id: the certificate named and the document. */
    private final Map<Long, Object[]> requests = new HashMap<Long, Object[]>();
    /** The transaction ids whose signature (type 6) verified. */
    private final List<Long> signed = new ArrayList<Long>();
    private int polls;
    private HttpsServer server;

    /** A new key pair, and its certificate issued by mcc. */
    public MssServer(MccServer mcc) throws Exception {
        this.mcc = mcc;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"), random);
        KeyPair pair = generator.generateKeyPair();
        key = new EsecECDSAPrivateKey(pair.getPrivate().getEncoded());
        certificate = mcc.issue(new IcpmCertificate(2, ID, "MSS stand-in", "https://127.0.0.1:" + PORT, "sms:0",
                new EsecECDSAPublicKey(pair.getPublic().getEncoded()))).encode();
    }

    /** Serves on 127.0.0.1:{@link #PORT} until {@link #stop}, with the MCC stand-in's TLS key. */
    public MssServer start() throws Exception {
        server = MccServer.serve("MSS", PORT, this::post, this::retrieve);
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The certificate the MCC issued to this MSS. */
    public byte[] certificate() {
        return certificate.clone();
    }

    /** Asks the user's device for a handshake (type 25, with this MSS's certificate), through the MCC. */
    public synchronized void handshake(long userId) throws Exception {
        mcc.relay(userId, signed(new HandshakeRequestMessageFactory().getMessage(8, ID, certificate,
                "MSS stand-in", mcc.timeout())));
    }

    /** Signs message and queues it for the user's polling of this MSS. */
    public synchronized void queue(long userId, Message message) throws Exception {
        queue(userId).add(Base64.encodeToString(signed(message)));
    }

    /**
     * Asks the user's device to sign document with the key of certificate certificateId (type 5,
     * with the document's SHA-256 and template 0, which shows it); returns the transaction id.
     */
    public synchronized long requestSignature(long userId, int certificateId, String document) throws Exception {
        long transactionId = mcc.newTransactionId();
        byte[] data = document.getBytes(StandardCharsets.UTF_8);
        requests.put(transactionId, new Object[] {certificateId, data});
        queue(userId, new SignatureRequestMessageFactory().getMessage(8, ID, transactionId, false, false, false, 0,
                false, "MSS stand-in", MessageDigest.getInstance("SHA-256").digest(data), certificateId, 0,
                new Object[] {document}, null, null, new DataType(DataType.SHA), mcc.timeout()));
        return transactionId;
    }

    /** Whether the app's signature for the request transactionId (type 6) verified with the certificate's key. */
    public synchronized boolean signed(long transactionId) {
        return signed.contains(transactionId);
    }

    /** The messages of the given type that the app has sent here and that verified, oldest first. */
    public synchronized List<Message> received(int type) {
        return MccServer.ofType(received, type);
    }

    /** How many times the app has polled this MSS. */
    public synchronized int polls() {
        return polls;
    }

    private Deque<String> queue(long userId) {
        if (!queues.containsKey(userId)) {
            queues.put(userId, new ArrayDeque<String>());
        }
        return queues.get(userId);
    }

    private byte[] signed(Message message) throws Exception {
        return MccServer.signed(codec, key, random, message);
    }

    private void post(HttpExchange exchange) throws IOException {
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII);
        byte[] answer;
        try {
            answer = answer(Base64.decode(URLDecoder.decode(form.substring(form.indexOf('=') + 1), "UTF-8")),
                    MccServer.credentials(exchange));
        } catch (Exception e) {
            e.printStackTrace();
            answer = null;
        }
        MccServer.networkDelay();
        MccServer.reply(exchange, answer == null ? 400 : 200, answer == null ? new byte[0] : answer);
    }

    /**
     * Opens the key block the message carries, if any (signed with the user's device key, sealed
     * to this MSS's key), then verifies the message with the user's authentication key.
     */
    private synchronized byte[] answer(byte[] bytes, String[] credentials) throws Exception {
        Message message = codec.decode(bytes);
        MobileHeader header = (MobileHeader) message.getHeader();
        int type = header.getType().getValue();
        long transactionId = header.getTransactionId() == null ? 0L : header.getTransactionId().getLong();
        long userId = header.getMobileInfo().getUserId().getLong();
        PublicKey deviceKey = mcc.deviceKey(credentials);
        SymmetricKey keys = header.getMobileInfo().getSymmetricKey();
        if (deviceKey != null && credentials[0].equals(String.valueOf(userId)) && keys != null) {
            if (MessageSec.verify(keys, deviceKey)) {
                MessageSec.decipher(keys, key);
                authKeys.put(userId, MessageSec.getKeys(keys).getMobileAuthKey().getValue());
            }
        }
        byte[] authKey = deviceKey == null ? null : authKeys.get(userId);
        if (authKey == null || !codec.validate(message, new RawKey("HMAC", authKey))) {
            System.out.println("MSS stand-in: refused type " + type + " from user " + userId + ": not authenticated");
            return signed(new FaultResponseMessageFactory().getMessage(8, ID, transactionId, type, 411, mcc.timeout()));
        }
        codec.decodeBody(message);
        received.add(message);
        System.out.println("MSS stand-in: received type " + type + " from user " + userId);
        Object[] request = requests.get(transactionId);
        if (type == 6 && request != null && mcc.certificates.verify((Integer) request[0], (byte[]) request[1],
                ((SignatureResponseBody) message.getBody()).getSignature().getValue())) {
            signed.add(transactionId);
        }
        return new byte[0];
    }

    private void retrieve(HttpExchange exchange) throws IOException {
        String[] credentials = MccServer.credentials(exchange);
        byte[] messages;
        synchronized (this) {
            if (mcc.deviceKey(credentials) == null) {
                MccServer.reply(exchange, 401, new byte[0]);
                return;
            }
            polls++;
            messages = MccServer.retrieved(queue(Long.parseLong(credentials[0])));
        }
        MccServer.reply(exchange, 200, messages);
    }
}
