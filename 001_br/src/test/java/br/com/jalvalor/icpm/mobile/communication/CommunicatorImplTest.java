/*
 * Checks under Robolectric that a message the Communicator sends over HTTP is authenticated with
 * the key whose public half came back in the CSR from CryptoService.generateDeviceKeyPair, and not
 * with an unrelated key. setUp registers the core on CDI and outjects a fake ConnectionFactory
 * whose connection records what each sendHttpBasic call posts and answers with an empty 200
 * response. The test waits on two queues, results for the background key generation and posted for
 * the HTTP call. In both cases next turns a wrong object or a 30-second wait into an assertion
 * failure. tearDown empties CDI so no registration carries over to the next test.
 */
package br.com.jalvalor.icpm.mobile.communication;

import static br.com.jalvalor.icpm.mobile.communication.CoreTestSupport.certificate;
import static br.com.jalvalor.icpm.mobile.communication.CoreTestSupport.fake;
import static br.com.jalvalor.icpm.mobile.communication.CoreTestSupport.newKeys;
import static br.com.jalvalor.icpm.mobile.communication.CoreTestSupport.saveServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.com.jalvalor.icpm.crypto.ecdsa.EsecECDSAPublicKey;
import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.IcpmMessage;
import br.com.jalvalor.icpm.messages.entities.body.AckResponseBody;
import br.com.jalvalor.icpm.messages.entities.body.basic.ConfirmRegistrationTbs;
import br.com.jalvalor.icpm.messages.entities.body.basic.Platform;
import br.com.jalvalor.icpm.messages.entities.header.MobileHeader;
import br.com.jalvalor.icpm.messages.entities.util.MessageCodec;
import br.com.jalvalor.icpm.mobile.cdi.CDI;
import br.com.jalvalor.icpm.mobile.exceptions.NetworkException;
import br.com.jalvalor.icpm.mobile.interfaces.Communicator;
import br.com.jalvalor.icpm.mobile.interfaces.CryptoService;
import br.com.jalvalor.icpm.mobile.listeners.NetworkListener;
import br.com.jalvalor.icpm.mobile.listeners.Pausable;
import br.com.jalvalor.icpm.mobile.listeners.ResultListener;
import br.com.jalvalor.icpm.mobile.model.ServerRecord;
import br.com.jalvalor.icpm.mobile.platform.ConnectionFactory;
import br.com.jalvalor.icpm.mobile.signer.DeviceKeyCSR;

import esec.security.KeyPair;
import esec.util.encoders.Base64;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The device key that CryptoService.generateDeviceKeyPair makes and stores for the MCC is the key
 * CommunicatorImpl then authenticates the app's messages with. What the app posts is caught at
 * the connection.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunicatorImplTest {

    /**
     * Key pair for server 0. It both owns and issues the stored certificate, so that certificate
     * is self-issued.
     */
    private final KeyPair mcc = newKeys();

    /**
     * Filled by the fake connection and also by onError in the test's listener, so a failed send
     * surfaces through next as the cause of the failure instead of a timeout.
     */
    private final BlockingQueue<Object> posted = new LinkedBlockingQueue<Object>();

    @Before
    public void setUp() throws Exception {
        CoreTestSupport.registerCore();
        CDI.outject(Platform.class, new Platform(Platform.ANDROID));
        // The fourth argument of sendHttpBasic is the outgoing NetworkMessage. The reply has
        // status 200 and an empty body, and any other method on the connection returns null.
        final HttpOutputConnection connection = fake(HttpOutputConnection.class, (proxy, method, args) -> {
            if (method.getName().equals("sendHttpBasic")) {
                posted.add(args[3]);
                return new NetworkMessage(null, new NetworkMessageBody(new byte[0]), 200);
            }
            return null;
        });
        // Only getHttpOutputConnection hands out the fake connection, and any other factory call
        // returns null.
        CDI.outject(ConnectionFactory.class, fake(ConnectionFactory.class,
                (proxy, method, args) -> method.getName().equals("getHttpOutputConnection") ? connection : null));
    }

    @After
    public void tearDown() {
        CoreTestSupport.reset();
    }

    /** What a background thread handed over next; a Throwable in its place fails the test with it. */
    private static <T> T next(BlockingQueue<Object> queue, Class<T> type) throws InterruptedException {
        // poll returns null after 30 seconds, and null fails isInstance, so a timeout is reported
        // as "got null".
        Object result = queue.poll(30, TimeUnit.SECONDS);
        if (!type.isInstance(result)) {
            // When a listener handed over an exception, it is attached as the cause so its stack
            // trace appears in the failure.
            throw new AssertionError("expected " + type.getSimpleName() + ", got " + result,
                    result instanceof Throwable ? (Throwable) result : null);
        }
        return type.cast(result);
    }

    @Test
    public void messagesAreSignedWithTheGeneratedDeviceKey() throws Exception {
        // Server 0's certificate has subject 0 and issuer 0, both with the mcc keys, and is saved
        // as an active server record.
        ServerRecord mccRecord = saveServer(certificate(0, mcc, 0, mcc.getPrivate()));
        final BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();
        CryptoService cryptoService = CDI.inject(CryptoService.class);
        // The listener puts either the CSR or the exception into results, so next either returns
        // the CSR or fails with the generation error.
        cryptoService.generateDeviceKeyPair(mccRecord, new ConfirmRegistrationTbs(1234, "device"), new ResultListener() {
            public void onFinished(Object csr) {
                results.add(csr);
            }

            public void onFailed(Exception e) {
                results.add(e);
            }
        });
        DeviceKeyCSR csr = next(results, DeviceKeyCSR.class);
        // The thread saves the record once the listener has the key.
        for (long end = System.currentTimeMillis() + 30000L; cryptoService.isWorking(0) && System.currentTimeMillis() < end;) {
            Thread.sleep(10);
        }
        assertFalse(cryptoService.isWorking(0));

        Communicator communicator = CDI.inject(Communicator.class);
        // With SendMode.ONLY_HTTP the fake connection is the only path the message can take.
        // onError pushes into posted, so a failure ends the wait below at once.
        communicator.send(new IcpmMessage(new MobileHeader(8, 1, 5, 7L, 99L, null), new AckResponseBody(7L)), 0,
                SendMode.ONLY_HTTP, 0, new NetworkListener() {
                    public void onSending(int total, boolean refresh, Pausable pauser) {
                    }

                    public void onSent() {
                    }

                    public void onReceive(Message message) {
                    }

                    public void onError(NetworkException e) {
                        posted.add(e);
                    }
                });
        // The posted body must be URL-encoded form data, otherwise the cast throws. Its first
        // field, named message-base64, carries the encoded message.
        NameValuePair field = ((NetworkMessageBody.UrlEncoded) next(posted, NetworkMessage.class).body).fields[0];
        assertEquals("message-base64", field.name);

        MessageCodec codec = new MessageCodec();
        // Undoes both layers: Base64 first, then the message encoding.
        Message sent = codec.decode(Base64.decode(field.value));
        assertTrue(codec.validate(sent, new EsecECDSAPublicKey(csr.getPublicKey())));
        // A fresh key must fail, which shows validate really depends on the key rather than
        // accepting any signature.
        assertFalse(codec.validate(sent, newKeys().getPublic()));
    }
}
