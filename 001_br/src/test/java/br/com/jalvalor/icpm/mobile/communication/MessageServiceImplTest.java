/*
 * Feeds server messages, built by request or the public key request factory and signed by
 * CoreTestSupport.signed, to MessageService through processMessage or through addMessageToQueue
 * and processNext. It checks which messages reach a flow, which are acked or answered with a
 * fault, and which end in an InternalErrorException. setUp registers the core, replaces
 * Communicator with a fake that records each sendQuietly message and replaces IcpmApplication with
 * one whose calls all return null. It then stores server 0's self-issued certificate and inits the
 * service with a FlowHandler that records each message flow and finishes it at once, and records
 * each error flow. tearDown empties CDI after every test.
 */
package br.com.jalvalor.icpm.mobile.communication;

import static br.com.jalvalor.icpm.mobile.communication.CoreTestSupport.certificate;
import static br.com.jalvalor.icpm.mobile.communication.CoreTestSupport.fake;
import static br.com.jalvalor.icpm.mobile.communication.CoreTestSupport.newKeys;
import static br.com.jalvalor.icpm.mobile.communication.CoreTestSupport.saveServer;
import static br.com.jalvalor.icpm.mobile.communication.CoreTestSupport.signed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.body.FaultResponseBody;
import br.com.jalvalor.icpm.messages.entities.body.basic.AsymmetricCipher;
import br.com.jalvalor.icpm.messages.factories.PublicKeyRequestMessageFactory;
import br.com.jalvalor.icpm.messages.factories.SignatureRequestMessageFactory;
import br.com.jalvalor.icpm.mobile.cdi.CDI;
import br.com.jalvalor.icpm.mobile.exceptions.AuthenticateException;
import br.com.jalvalor.icpm.mobile.exceptions.InternalErrorException;
import br.com.jalvalor.icpm.mobile.interfaces.Communicator;
import br.com.jalvalor.icpm.mobile.interfaces.MessageService;
import br.com.jalvalor.icpm.mobile.listeners.FlowHandler;
import br.com.jalvalor.icpm.mobile.listeners.ResultListener;
import br.com.jalvalor.icpm.mobile.model.InputMsgRecord;
import br.com.jalvalor.icpm.mobile.platform.IcpmApplication;
import br.com.jalvalor.icpm.mobile.wrappers.InputMsgWrapper;

import esec.security.KeyPair;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A server message goes through MessageServiceImpl's interceptor chain (decode, expired,
 * duplicated, certificate, AET driver, authentication, ack) to its flow, or is refused on the way.
 * The MCC (server 0) is stored with a certificate whose key the test holds; what the app sends
 * back and which flows start are recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageServiceImplTest {

    /**
     * Ten minutes (600000 ms) after the class loads, a timeout no test run should reach. It is
     * passed to request and goes into the message as text.
     */
    private static final long LATER = System.currentTimeMillis() + 600000L;

    /**
     * mcc signs server 0's messages and certificates, and mss signs server 5's messages.
     */
    private final KeyPair mcc = newKeys();
    private final KeyPair mss = newKeys();
    /**
     * Signs the forged certificate and the message whose signature must not verify.
     */
    private final KeyPair rogue = newKeys();

    /**
     * Every message the app sent back through sendQuietly, acks and faults alike.
     */
    private final List<Message> sent = new ArrayList<Message>();
    private final List<Message> flows = new ArrayList<Message>();
    private final List<InternalErrorException> errors = new ArrayList<InternalErrorException>();

    private MessageService service;

    @Before
    public void setUp() throws Exception {
        CoreTestSupport.registerCore();
        // Only sendQuietly is recorded, and every Communicator call returns null.
        CDI.outject(Communicator.class, fake(Communicator.class, (proxy, method, args) -> {
            if (method.getName().equals("sendQuietly")) {
                sent.add((Message) args[0]);
            }
            return null;
        }));
        // Polling, which the service restarts once its queue is empty, is no part of this test.
        CDI.outject(IcpmApplication.class, fake(IcpmApplication.class, (proxy, method, args) -> null));
        saveServer(certificate(0, mcc, 0, mcc.getPrivate()));

        service = CDI.inject(MessageService.class);
        service.init(new FlowHandler() {
            public void startFlow(Message message, InputMsgRecord msgRecord, ResultListener controller) {
                flows.add(message);
                // Finishing through the controller right away means each message's handling ends
                // inside the processMessage or processNext call that started it.
                controller.onFinished(null);
            }

            public void startFlow(InternalErrorException error, ResultListener controller) {
                errors.add(error);
            }
        });
    }

    @After
    public void tearDown() {
        CoreTestSupport.reset();
    }

    /** A type 5 request from serverId, carrying certificate (or none) in its header. */
    private static Message request(int serverId, long transactionId, byte[] certificate, long timeout) {
        // Only the server, transaction id, header certificate and timeout vary between calls, and
        // the timeout goes in as text. All other arguments are fixed.
        return new SignatureRequestMessageFactory().getMessage(8, serverId, transactionId, false, false, false, 0, false,
                null, new byte[32], 1, 0, new Object[] {"x"}, certificate, null, null, String.valueOf(timeout));
    }

    private int acks() {
        // Counts sent messages whose header type value is 1. A fault does not count, so one ack
        // plus one fault gives 1.
        int acks = 0;
        for (Message message : sent) {
            acks += message.getHeader().getType().getValue() == 1 ? 1 : 0;
        }
        return acks;
    }

    @Test
    public void goodMessagesReachTheirFlowAndAreAcked() throws Exception {
        // Server 0 needs no certificate in the header, because its stored certificate holds the
        // mcc key that signed the message.
        service.processMessage(signed(request(0, 101L, null, LATER), mcc.getPrivate()), false);
        // From a server whose certificate the MCC issued, signed with that server's key.
        byte[] mssCertificate = certificate(5, mss, 0, mcc.getPrivate()).encode();
        service.processMessage(signed(request(5, 102L, mssCertificate, LATER), mss.getPrivate()), false);

        assertEquals(2, flows.size());
        // Flows are recorded in order, so the second entry is the message from server 5.
        assertEquals(102L, InputMsgWrapper.transactionIdOf(flows.get(1)));
        assertEquals(2, acks());
        assertTrue(errors.isEmpty());
    }

    @Test
    public void messagesQueuedBehindAKeyRequestAllReachTheirFlows() throws Exception {
        // A public key request heads the queue, followed by two signature requests. The single
        // processNext call is expected to go on through the queue until all three reach a flow.
        service.addMessageToQueue(signed(new PublicKeyRequestMessageFactory().getMessage(8, 0, 601L,
                AsymmetricCipher.RSA2048, "Ana Souza", "CA", null, String.valueOf(LATER)), mcc.getPrivate()));
        service.addMessageToQueue(signed(request(0, 602L, null, LATER), mcc.getPrivate()));
        service.addMessageToQueue(signed(request(0, 603L, null, LATER), mcc.getPrivate()));
        service.processNext(false);

        assertEquals(3, flows.size());
        assertEquals(603L, InputMsgWrapper.transactionIdOf(flows.get(2)));
    }

    @Test
    public void anExpiredMessageIsRefusedWithFault414() throws Exception {
        // A timeout one second in the past must be refused with fault 414, naming transaction 201.
        // The fault is the only message sent and no flow starts.
        service.processMessage(signed(request(0, 201L, null, System.currentTimeMillis() - 1000L), mcc.getPrivate()), false);

        assertTrue(flows.isEmpty());
        assertEquals(1, sent.size());
        FaultResponseBody fault = (FaultResponseBody) sent.get(0).getBody();
        assertEquals(414, fault.getFaultCode().getValue());
        assertEquals(201L, fault.getTransactionId().getLong());
    }

    @Test
    public void aDuplicatedMessageIsRefused() throws Exception {
        byte[] message = signed(request(0, 301L, null, LATER), mcc.getPrivate());
        service.processMessage(message, false);
        // The same bytes a second time must neither start a flow nor be acked again.
        service.processMessage(message, false);

        assertEquals(1, flows.size());
        assertEquals(1, acks());
    }

    @Test
    public void aCertificateNotIssuedByTheStoredMccIsRefused() throws Exception {
        // Same subject and issuer id as a good certificate, but signed by rogue instead of the
        // stored mcc key. It must end in the error flow with fault code 600.
        byte[] forged = certificate(5, mss, 0, rogue.getPrivate()).encode();
        service.processMessage(signed(request(5, 401L, forged, LATER), mss.getPrivate()), false);

        assertTrue(flows.isEmpty());
        assertEquals(0, acks());
        assertEquals(600, errors.get(0).getFaultCode().getValue());
    }

    @Test
    public void aMessageWhoseSignatureDoesNotVerifyIsRefused() throws Exception {
        // The stored certificate holds the mcc key, so a rogue signature must fail. assertSame on
        // the class means the cause must be exactly AuthenticateException, not a subclass.
        service.processMessage(signed(request(0, 501L, null, LATER), rogue.getPrivate()), false);

        assertTrue(flows.isEmpty());
        assertEquals(0, acks());
        assertSame(AuthenticateException.class, errors.get(0).getCause().getClass());
    }
}
