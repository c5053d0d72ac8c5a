package br.com.jalvalor.icpm.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.jalvalor.icpm.android.view.DocumentActivity;
import br.com.jalvalor.icpm.android.view.EnterPasswordActivity;
import br.com.jalvalor.icpm.android.view.HomeActivity;
import br.com.jalvalor.icpm.android.view.InformationActivity;
import br.com.jalvalor.icpm.messages.entities.body.AckResponseBody;
import br.com.jalvalor.icpm.mobile.cdi.CDI;
import br.com.jalvalor.icpm.mobile.interfaces.MessageService;
import br.com.jalvalor.icpm.mobile.interfaces.RecordManager;
import br.com.jalvalor.icpm.mobile.model.ServerRecord;

import esec.util.ResourceBundle;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CertificateJobs;
import standin.MssServer;

/**
 * The handshake with a signature server (MSS): the stand-in MSS, whose certificate the stand-in
 * MCC issued, asks for it (type 25, forwarded by the MCC); the app stores the MSS, sends it the
 * type 26 with a new authentication key sealed to the MSS's key and, once the MSS has it, polls
 * the MSS too: the MSS's signature request, with a certificate the MCC issued, is answered to
 * the MSS and authenticated with that key.
 */
@RunWith(RobolectricTestRunner.class)
public class HandshakeTest {

    private static final String PASSWORD = "s3cret-Pass";

    @Rule
    public final Device device = new Device();
    private MssServer mss;

    @Before
    public void setUp() throws Exception {
        mss = new MssServer(device.mcc).start();
    }

    @After
    public void tearDown() {
        mss.stop();
    }

    private static ServerRecord mssRecord() {
        return CDI.inject(RecordManager.class).query(ServerRecord.class).where(ServerRecord.SERVER_ID)
                .eq((long) MssServer.ID).uniqueResult();
    }

    @Test
    public void handshakeWithASignatureServer() throws Exception {
        long user = device.register();
        CertificateJobs.Issued certificate = device.issueCertificate(user, "Ana Souza", PASSWORD);
        mss.handshake(user);

        device.await(() -> !mss.received(26).isEmpty() && mssRecord() != null && mssRecord().getActive()
                && device.screen instanceof HomeActivity && CDI.inject(MessageService.class).getQueueSize() == 0);
        assertArrayEquals(mss.certificate(), mssRecord().getCertificate());
        assertEquals("https://127.0.0.1:" + MssServer.PORT, mssRecord().getHttpUri());

        // Once the handshake's flow is over and the app polls the MSS, a signature request the MSS
        // queues reaches it; its ack and the signature (type 6) go back to the MSS, authenticated
        // with the key the type 26 handed over.
        int polls = mss.polls();
        device.await(() -> mss.polls() > polls);
        String document = "Contract 42: Ana Souza pays 100.00 to the Bank";
        long transactionId = mss.requestSignature(user, certificate.id, document);
        device.await(() -> device.screen instanceof DocumentActivity);
        assertTrue(Screens.texts(device.screen).contains(document));
        device.click(R.id.button_ok);
        device.await(() -> device.screen instanceof EnterPasswordActivity);
        device.password(PASSWORD);
        device.await(() -> device.screen instanceof InformationActivity && !mss.received(6).isEmpty());
        assertTrue(Screens.texts(device.screen).contains(ResourceBundle.get("sign_document_success.message")));
        assertTrue(mss.signed(transactionId));
        assertEquals(transactionId, ((AckResponseBody) mss.received(1).get(1).getBody()).getTransactionId().getLong());
    }
}
