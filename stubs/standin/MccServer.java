// Stand-in for the MCC, the app's server (the ICPM gateway behind certillion.properties'
// mcc_certificate), which can't be had: a small HTTPS server on 127.0.0.1:48443 built on the
// project's own message classes. It decodes what the app posts with MessageCodec, answers with
// messages from messages/factories signed with the MCC key, and serves each user's queue to the
// app's polling. It keeps users, registration tokens, the app's password, the device keys it
// verifies signatures with, queued messages and every message the app sends (acks, faults, ...).
// It keeps the push id each app registers (type 3) and what it would push through GCM, forwards
// the messages of an MSS whose certificate it issues, and serves the anti-virus service's path.
package standin;

import br.com.jalvalor.icpm.crypto.IcpmCertificate;
import br.com.jalvalor.icpm.crypto.ecdsa.EsecECDSAPrivateKey;
import br.com.jalvalor.icpm.crypto.ecdsa.EsecECDSAPublicKey;
import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.body.ConfirmRegistrationRequestBody;
import br.com.jalvalor.icpm.messages.entities.body.PushIdRequestBody;
import br.com.jalvalor.icpm.messages.entities.body.RegistrationRequestBody;
import br.com.jalvalor.icpm.messages.entities.body.TemplateRequestBody;
import br.com.jalvalor.icpm.messages.entities.body.basic.ConfirmRegistrationTbs;
import br.com.jalvalor.icpm.messages.entities.header.MobileHeader;
import br.com.jalvalor.icpm.messages.entities.util.MessageCodec;
import br.com.jalvalor.icpm.messages.factories.AckResponseMessageFactory;
import br.com.jalvalor.icpm.messages.factories.FaultResponseMessageFactory;
import br.com.jalvalor.icpm.messages.factories.RegistrationResponseMessageFactory;
import br.com.jalvalor.icpm.messages.factories.TemplateResponseMessageFactory;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import esec.security.PrivateKey;
import esec.security.PublicKey;
import esec.util.NormalTokenUtil;
import esec.util.encoders.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The MCC (server 0) as the app sees it: POST /restful/gateway/messageV2[/synch] with the form
 * field {@code message-base64} and HTTP Basic USER_ID / RANDOM_PASSWORD, answered with a signed
 * message or nothing; GET /restful/gateway/messages/retrieveV2, answered with the JSON that
 * LongPollingManager reads. Registration: type 21 makes a token, handed out as by mail (printed,
 * and {@link #token}); type 23 with that token and the app's password makes the user, answered by
 * type 22. Type 7 asks for a template, answered by type 8. Type 3 registers the app's push id.
 * POST /restful/gateway/kaspersky/message[/synch] is the same with the anti-virus service's
 * fingerprint in the form field {@code dna}, without which it answers HTTP 401.
 */
public class MccServer {

    public static final int PORT = 48443;

    /** The stand-in MCC's private key (PKCS#8, EC P-256), whose certificate the app holds. */
    private static final String MCC_KEY = "MIGTAgEAMBMGByqGSM49AgEGCCqGSM49AwEHBHkwdwIBAQQgcH5KNZnuEmJ9vqqT0K2DI1hA8mQ8vmo9kBqatcSb19q"
            + "gCgYIKoZIzj0DAQehRANCAARTR8ta2in+QLu1u4Owthi3Gczdjg3lo1yJI1L6KdRarwvC0oMNUtcps3keCq7s8C2pqh6J1fZF/RHbXn44cmEg";

    /** The TLS key and self-signed certificate for 127.0.0.1; the app's res/raw/truststore_prod holds the certificate. */
    private static final String TLS_KEYSTORE = "mcc-tls.p12";
    private static final char[] TLS_PASSWORD = "standin".toCharArray();

    private static final long TIMEOUT_MILLIS = 600000L;

    /**
     * How long an answer to a post or a download takes, as over a mobile network: the app's screens
     * keep pace with its sending threads as on a device (a flow shows its waiting screen before the
     * answer).
     */
    private static final long NETWORK_DELAY_MILLIS = 200L;

    /** A user as registration makes it; id 0 until the token is confirmed. */
    private static class User {
        long id;
        int token;
        String password;
        PublicKey deviceKey;
        final Deque<String> queue = new ArrayDeque<String>();
        /** The GCM registration id the app sent with type 3, or null. */
        String pushId;
    }

    /** A job the MCC waits on, by its transaction id: whose it is and the certificate it concerns. */
    static class Job {
        long userId;
        int certificateId;

        /** Keeps job in jobs under transactionId, for userId and certificateId. */
        static <J extends Job> J keep(Map<Long, J> jobs, long transactionId, J job, long userId, int certificateId) {
            job.userId = userId;
            job.certificateId = certificateId;
            jobs.put(transactionId, job);
            return job;
        }
    }

    private final PrivateKey key = new EsecECDSAPrivateKey(Base64.decode(MCC_KEY));
    private final SecureRandom random = new SecureRandom();
    private final MessageCodec codec = new MessageCodec();

    /** Device keys the MCC knows, as it knows the built-in one: a device signs with one of them. */
    private final List<PublicKey> devices = new ArrayList<PublicKey>();
    private final Map<String, User> users = new HashMap<String, User>();
    private final Map<Integer, String> templates = new HashMap<Integer, String>();
    private final List<Message> received = new ArrayList<Message>();
    private final List<String[]> pushes = new ArrayList<String[]>();
    private final Map<Long, String> fingerprints = new HashMap<Long, String>();
    private long lastUserId = 1000L;
    private long lastTransactionId = 5000L;
    private HttpsServer server;

    /** The certificate jobs (types 9 to 20) and the certificate authority behind them. */
    public final CertificateJobs certificates = new CertificateJobs(this);

    /** The import jobs (types 29, 33 to 36, 38, 39, 44 to 49) and the import codes their messages wait for. */
    public final ImportJobs imports = new ImportJobs(this);

    /** The signing jobs (types 5/6, 30, 31/32, 40/41, 42/43) and the complex documents' downloads. */
    public final SigningJobs signing = new SigningJobs(this);

    /** Serves on 127.0.0.1:{@link #PORT} until {@link #stop}. */
    public MccServer start() throws Exception {
        server = serve("MCC", PORT, this::post, this::retrieve);
        server.createContext("/restful/gateway/kaspersky/message", this::post);
        server.createContext("/restful/mobile/document/download/hash/", signing::download);
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * An HTTPS server on 127.0.0.1:port with the stand-in's TLS key, serving the app's posts and
     * polling, started as name.
     */
    static HttpsServer serve(String name, int port, HttpHandler post, HttpHandler retrieve) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = MccServer.class.getResourceAsStream(TLS_KEYSTORE)) {
            keyStore.load(in, TLS_PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, TLS_PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/restful/gateway/messageV2", post);
        server.createContext("/restful/gateway/messages/retrieveV2", retrieve);
        server.start();
        System.out.println(name + " stand-in: serving https://127.0.0.1:" + port);
        return server;
    }

    /** Waits as long as an answer over a mobile network takes. */
    static void networkDelay() {
        try {
            Thread.sleep(NETWORK_DELAY_MILLIS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** A device key (X.509 encoded) that the MCC accepts from a device not yet registered. */
    public synchronized void addDevice(byte[] publicKey) {
        devices.add(new EsecECDSAPublicKey(publicKey));
    }

    /** Makes template id known, for the app's type 7. */
    public synchronized void addTemplate(int id, String body) {
        templates.put(id, body);
    }

    /** The token last handed out to alias, as the mail gives it. */
    public synchronized String token(String alias) {
        return NormalTokenUtil.toString(users.get(alias).token);
    }

    /** The user id that registration gave alias, 0 while unconfirmed. */
    public synchronized long userId(String alias) {
        return users.get(alias).id;
    }

    /** A deadline in the future, for a message's {@code timeout}. */
    public String timeout() {
        return String.valueOf(System.currentTimeMillis() + TIMEOUT_MILLIS);
    }

    public synchronized long newTransactionId() {
        return ++lastTransactionId;
    }

    /** Signs message and queues it for the user's polling. */
    public synchronized void queue(long userId, Message message) throws Exception {
        relay(userId, signed(message));
    }

    /**
     * Queues a message as signed (by the MCC, or by an MSS whose message the MCC forwards) for the
     * user's polling and, when the app registered a push id (type 3), pushes through GCM that a
     * message waits.
     */
    public synchronized void relay(long userId, byte[] signedMessage) {
        User user = user(userId);
        user.queue.add(Base64.encodeToString(signedMessage));
        if (user.pushId != null) {
            pushes.add(new String[] {user.pushId, String.valueOf(user.queue.size())});
        }
    }

    /**
     * What the MCC sent to GCM since the last call, oldest first: the device's push id and the
     * push's "message" (how many messages wait), each.
     */
    public synchronized List<String[]> pushes() {
        List<String[]> sent = new ArrayList<String[]>(pushes);
        pushes.clear();
        return sent;
    }

    /** The fingerprint ("dna") of the anti-virus service that the user's last message on its path carried. */
    public synchronized String fingerprint(long userId) {
        return fingerprints.get(userId);
    }

    /** The device key of the registered user whose HTTP Basic credentials these are, else null (for an MSS). */
    synchronized PublicKey deviceKey(String[] credentials) {
        User user = user(credentials[0].matches("[0-9]+") ? Long.parseLong(credentials[0]) : 0);
        return user == null || !credentials[1].equals(user.password) ? null : user.deviceKey;
    }

    /** Issues certificate, a server's IcpmCertificate, under the MCC's own (server 0, serial 1). */
    IcpmCertificate issue(IcpmCertificate certificate) throws IOException {
        certificate.issue(0, 1, key, random);
        return certificate;
    }

    /** The id of alias's account, opened now (at the desktop, no device yet) when there is none. */
    synchronized long account(String alias) {
        User user = users.containsKey(alias) ? users.get(alias) : new User();
        user.id = user.id == 0 ? ++lastUserId : user.id;
        users.put(alias, user);
        return user.id;
    }

    /** A device joins alias's account (type 49): the key it signs with and the app's password. */
    synchronized void bind(String alias, PublicKey deviceKey, String password) {
        users.get(alias).deviceKey = deviceKey;
        users.get(alias).password = password;
    }

    /** The alias of the user with that id. */
    synchronized String alias(long userId) {
        for (Map.Entry<String, User> user : users.entrySet()) {
            if (user.getValue().id == userId) {
                return user.getKey();
            }
        }
        return null;
    }

    /** The messages of the given type that the app has sent, oldest first. */
    public synchronized List<Message> received(int type) {
        return ofType(received, type);
    }

    /** The messages of the given type among messages, in their order. */
    static List<Message> ofType(List<Message> messages, int type) {
        List<Message> found = new ArrayList<Message>();
        for (Message message : messages) {
            if (message.getHeader().getType().getValue() == type) {
                found.add(message);
            }
        }
        return found;
    }

    private User user(long userId) {
        for (User user : users.values()) {
            if (user.id == userId && userId != 0) {
                return user;
            }
        }
        return null;
    }

    byte[] signed(Message message) throws Exception {
        return signed(codec, key, random, message);
    }

    /** Message encoded with codec and signed with key, as a server sends it. */
    static byte[] signed(MessageCodec codec, PrivateKey key, SecureRandom random, Message message) throws Exception {
        codec.encodeBody(message);
        codec.authenticate(message, key, random);
        return codec.encode(message);
    }

    private Message fault(long transactionId, int type, int faultCode) {
        return new FaultResponseMessageFactory().getMessage(8, 0, transactionId, type, faultCode, timeout());
    }

    /** A refusal answered with HTTP 500 and the signed fault, as the app reads a server's fault. */
    FaultAnswer refusal(long transactionId, int type, int faultCode) throws Exception {
        return new FaultAnswer(faultCode, signed(fault(transactionId, type, faultCode)));
    }

    /** The key among keys that the message's authentication verifies with, or null. */
    private PublicKey signer(Message message, List<PublicKey> keys) {
        for (PublicKey candidate : keys) {
            try {
                if (codec.validate(message, candidate)) {
                    return candidate;
                }
            } catch (Exception e) {
                // not signed with this key
            }
        }
        return null;
    }

    private void post(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII));
        if (exchange.getRequestURI().getPath().startsWith("/restful/gateway/kaspersky/") && !fingerprinted(exchange, form.get("dna"))) {
            reply(exchange, 401, new byte[0]);
            return;
        }
        byte[] answer;
        int status = 200;
        try {
            answer = answer(Base64.decode(form.get("message-base64")), credentials(exchange));
        } catch (FaultAnswer fault) {
            answer = fault.reply;
            status = 500;
        } catch (Exception e) {
            e.printStackTrace();
            answer = null;
        }
        networkDelay();
        reply(exchange, answer == null ? 400 : status, answer == null ? new byte[0] : answer);
    }

    /** The fields of a URL-encoded form. */
    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> fields = new HashMap<String, String>();
        for (String field : body.split("&")) {
            fields.put(field.substring(0, field.indexOf('=')), URLDecoder.decode(field.substring(field.indexOf('=') + 1), "UTF-8"));
        }
        return fields;
    }

    /** On the anti-virus service's path: keeps the fingerprint of a registered user's device, which a message there must carry. */
    private synchronized boolean fingerprinted(HttpExchange exchange, String dna) {
        String[] credentials = credentials(exchange);
        if (dna == null || dna.isEmpty() || deviceKey(credentials) == null) {
            return false;
        }
        fingerprints.put(Long.valueOf(credentials[0]), dna);
        return true;
    }

    private synchronized byte[] answer(byte[] bytes, String[] credentials) throws Exception {
        Message message = codec.decode(bytes);
        MobileHeader header = (MobileHeader) message.getHeader();
        int type = header.getType().getValue();
        long transactionId = header.getTransactionId() == null ? 0L : header.getTransactionId().getLong();
        long userId = header.getMobileInfo().getUserId().getLong();
        User user = user(userId);
        PublicKey deviceKey;
        // Registration (21, 23) proves the device by its key and the token, not by the password it
        // replaces: from any user id, signed with a device key the MCC knows (the user's own or one
        // given with addDevice). A device that hasn't joined an account reads an import code, acks
        // the message it got for it and joins (44, 1, 47, 48).
        if (type == 21 || type == 23) {
            List<PublicKey> keys = new ArrayList<PublicKey>(devices);
            if (user != null) {
                keys.add(user.deviceKey);
            }
            deviceKey = signer(message, keys);
        } else if (userId == -1 && (type == 44 || type == 1 || type == 47 || type == 48)) {
            deviceKey = signer(message, devices);
        } else if (user != null && credentials[1].equals(user.password) && credentials[0].equals(String.valueOf(userId))) {
            deviceKey = signer(message, Collections.singletonList(user.deviceKey));
        } else {
            deviceKey = null;
        }
        if (deviceKey == null) {
            System.out.println("MCC stand-in: refused type " + type + " from user " + userId + ": not authenticated");
            return signed(fault(transactionId, type, 411));
        }
        codec.decodeBody(message);
        received.add(message);
        System.out.println("MCC stand-in: received type " + type + " from user " + userId);
        switch (type) {
        case 21: {
            String alias = ((RegistrationRequestBody) message.getBody()).getUniqueIdentifier().getValue();
            // A registered user who asks for a new alias keeps the account under it.
            User registering = users.containsKey(alias) ? users.get(alias) : user != null ? users.remove(alias(userId)) : new User();
            registering.token = NormalTokenUtil.generate();
            registering.deviceKey = deviceKey;
            users.put(alias, registering);
            System.out.println("MCC stand-in: mail to " + alias + ": your token is " + NormalTokenUtil.toString(registering.token));
            return signed(new AckResponseMessageFactory().getMessage(8, 0, transactionId, timeout()));
        }
        case 23: {
            ConfirmRegistrationRequestBody body = (ConfirmRegistrationRequestBody) message.getBody();
            User registering = users.get(body.getUniqueIdentifier().getValue());
            // The flow sends its TBS in the signature field: the token and the app's new password.
            ConfirmRegistrationTbs tbs = new ConfirmRegistrationTbs();
            tbs.decode(new UperInputStream(body.getSignature().getValue()));
            if (registering == null || registering.deviceKey != deviceKey || tbs.getToken().getValue() != registering.token) {
                throw refusal(transactionId, type, 501);
            }
            registering.id = registering.id == 0 ? ++lastUserId : registering.id;
            registering.password = tbs.getUniqueIdentifier().getValue();
            return signed(new RegistrationResponseMessageFactory().getMessage(8, 0, null, registering.id, timeout()));
        }
        case 3:
            user.pushId = ((PushIdRequestBody) message.getBody()).getPushId().getValue();
            return new byte[0];
        case 7: {
            int templateId = ((TemplateRequestBody) message.getBody()).getTemplateId().getValue();
            String template = templates.get(templateId);
            return signed(template == null ? fault(transactionId, type, 440)
                    : new TemplateResponseMessageFactory().getMessage(8, 0, templateId, template, timeout()));
        }
        case 10:
        case 12:
        case 14:
        case 17:
        case 19:
            return certificates.answer(message, userId, transactionId);
        case 29:
        case 34:
        case 36:
        case 38:
        case 44:
        case 47:
        case 48:
            return imports.answer(message, userId, transactionId, deviceKey);
        case 6:
        case 30:
        case 32:
        case 41:
        case 43:
            return signing.answer(message, userId, transactionId);
        default:
            return new byte[0];
        }
    }

    private void retrieve(HttpExchange exchange) throws IOException {
        String[] credentials = credentials(exchange);
        byte[] messages;
        synchronized (this) {
            User user = user(credentials[0].matches("[0-9]+") ? Long.parseLong(credentials[0]) : 0);
            if (user == null || !credentials[1].equals(user.password)) {
                // Bad authentication, which the app's polling reads from the status.
                reply(exchange, 200, "{\"status\":{\"statusCode\":411}}".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            messages = retrieved(user.queue);
        }
        reply(exchange, 200, messages);
    }

    /** The JSON that the app's polling reads, with the messages of queue, each handed out once. */
    static byte[] retrieved(Deque<String> queue) {
        StringBuilder messages = new StringBuilder();
        while (!queue.isEmpty()) {
            messages.append(messages.length() == 0 ? "\"" : ",\"").append(queue.poll()).append('"');
        }
        return ("{\"status\":{\"statusCode\":200},\"messages\":[" + messages + "]}").getBytes(StandardCharsets.US_ASCII);
    }

    /** User and password of the HTTP Basic authorization, or two empty strings. */
    static String[] credentials(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return new String[] {"", ""};
        }
        String pair = new String(Base64.decode(authorization.substring(6)), StandardCharsets.UTF_8);
        return new String[] {pair.substring(0, pair.indexOf(':')), pair.substring(pair.indexOf(':') + 1)};
    }

    static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
