/*
 * Runs each signing job end to end: a document with its download, a desktop log-in, a batch, an
 * HSM PIN after a wrong try, pairing a computer and an offline signature. It also covers a wrong
 * password, a lost connection and a cancel. Before every test, setUp registers the device and
 * issues a certificate under PASSWORD. Each test starts a job on the MCC side through
 * device.mcc.signing, and the app brings it up on its own. The test then walks the screens with
 * device.click, device.type and device.password, waiting with device.await. It ends by checking
 * the screen's text and what the MCC recorded: the job's status, its verified signatures or the
 * messages it received by type.
 */
package br.com.jalvalor.icpm.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.com.jalvalor.icpm.android.view.AuthorizeComputerActivity;
import br.com.jalvalor.icpm.android.view.BatchActivity;
import br.com.jalvalor.icpm.android.view.DocumentActivity;
import br.com.jalvalor.icpm.android.view.EnterPasswordActivity;
import br.com.jalvalor.icpm.android.view.HomeActivity;
import br.com.jalvalor.icpm.android.view.InformationActivity;
import br.com.jalvalor.icpm.android.view.OfflineSignatureActivity;
import br.com.jalvalor.icpm.android.view.QuestionActivity;
import br.com.jalvalor.icpm.messages.entities.body.FaultResponseBody;
import br.com.jalvalor.icpm.messages.entities.header.MobileHeader;
import br.com.jalvalor.icpm.messages.factories.ActivateServiceRequestMessageFactory;

import esec.util.ResourceBundle;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.util.encoders.Hex;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CertificateJobs;
import standin.SigningJobs;
import standin.SigningJobs.Document;

/**
 * The signing jobs end to end, through the app's screens, flows, store, crypto and network against
 * the stand-in MCC (stubs/standin), which verifies each signature with the certificate it issued:
 * a document (with its download), a desktop log-in, a batch, the HSM PIN, pairing a computer and
 * the offline signature. Each test starts from Home on a registered device holding a valid
 * certificate.
 */
@RunWith(RobolectricTestRunner.class)
public class SigningJobsTest {

    /**
     * The certificate's password: set when setUp issues the certificate and typed wherever a flow
     * asks for it. The tests expect any other value to be refused.
     */
    private static final String PASSWORD = "first secret";
    /**
     * \x0 and \x1 take a document's first and second parameters; for example, parameters "X" and
     * "the loan contract" give "I, X, agree to the loan contract.".
     */
    private static final String CONTRACT = "I, \\x0, agree to \\x1.";

    @Rule
    public final Device device = new Device();
    /**
     * Set by setUp before each test: the user id returned by registration and the certificate
     * issued to that user, whose id every job names.
     */
    private long user;
    private CertificateJobs.Issued certificate;

    @Before
    public void setUp() throws Exception {
        user = device.register();
        certificate = device.issueCertificate(user, "Ana Souza", PASSWORD);
    }

    /**
     * Reads the shown text of a view on the screen on top; callers use it only after an await has
     * put the expected screen there.
     */
    private String text(int viewId) {
        return ((TextView) device.screen.findViewById(viewId)).getText().toString();
    }

    /** A simple document: the loan contract, shown by its template. */
    private static Document contract() {
        // Carries no MIME type, unlike the PDF in signAComplexDocumentAfterDownloadingIt; its two
        // parameters fill CONTRACT.
        return new Document("loan contract 42".getBytes(StandardCharsets.UTF_8), null, CONTRACT, "Ana Souza", "the loan contract");
    }

    /** Waits for the screen the flow asks the password on, and enters password there. */
    private void password(String password) throws InterruptedException {
        // The password screen arrives asynchronously after OK, so typing before the await would
        // hit the previous screen.
        device.await(() -> device.screen instanceof EnterPasswordActivity);
        device.password(password);
    }

    /** The information screen that ends a flow, with its message. */
    private void awaitMessage(String message) throws InterruptedException {
        // Matches the exact message, not just the screen, so an information screen with any other
        // message keeps the wait going.
        device.await(() -> device.screen instanceof InformationActivity && text(R.id.info_message).equals(message));
    }

    @Test
    public void signAComplexDocumentAfterDownloadingIt() throws Exception {
        byte[] pdf = "%PDF-1.4 loan contract 42".getBytes(StandardCharsets.US_ASCII);
        // Returns the job's transaction id, later compared with the job's status and with the
        // header of the first type-6 message.
        long transaction = device.mcc.signing.signDocument(user, certificate.id, "Bank",
                new Document(pdf, "application/pdf", CONTRACT, "Ana Souza", "the loan contract"));
        device.await(() -> device.screen instanceof DocumentActivity);
        assertEquals("I, Ana Souza, agree to the loan contract.", text(R.id.document_text));
        // The download button must be visible, because a hidden view can't be clicked.
        assertEquals(View.VISIBLE, device.screen.findViewById(R.id.button_download).getVisibility());

        // The download is saved in Downloads and handed to a viewer.
        device.click(R.id.button_download);
        // A one-element array lets the await lambda keep the intent it polled: Screens.outside()
        // removes the intent, and the lambda can't assign a plain local.
        Intent[] viewer = new Intent[1];
        device.await(() -> (viewer[0] = Screens.outside()) != null);
        assertEquals(Intent.ACTION_VIEW, viewer[0].getAction());
        assertEquals("application/pdf", viewer[0].getType());
        // The viewer's URI is a file path, and that file's bytes must be exactly the PDF the MCC
        // sent.
        assertArrayEquals(pdf, Files.readAllBytes(new File(viewer[0].getData().getPath()).toPath()));
        // Handing the file to another app leaves the document screen on top, ready for OK.
        device.await(() -> device.screen instanceof DocumentActivity);

        device.click(R.id.button_ok);
        password(PASSWORD);
        awaitMessage(ResourceBundle.get("sign_document_success.message"));
        assertEquals(SigningJobs.SIGNED, device.mcc.signing.status(transaction));
        // The first type-6 message received carries this job's transaction id in its header.
        assertEquals(transaction, ((MobileHeader) device.mcc.received(6).get(0).getHeader()).getTransactionId().getLong());
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        long transaction = device.mcc.signing.signDocument(user, certificate.id, "Bank", contract());
        device.await(() -> device.screen instanceof DocumentActivity);
        device.click(R.id.button_ok);
        // The app refuses the wrong password itself: it shows a message, then returns to the
        // password screen; nothing of type 6 is sent and the job stays waiting.
        password("not my secret");
        awaitMessage(ResourceBundle.get("enter_password_error.message.wrong_password"));
        device.click(R.id.button_ok);
        device.await(() -> device.screen instanceof EnterPasswordActivity);
        assertTrue(device.mcc.received(6).isEmpty());
        assertEquals(SigningJobs.WAITING, device.mcc.signing.status(transaction));
    }

    @Test
    public void aSignatureThatCannotReachTheMccIsNotReportedSent() throws Exception {
        device.mcc.signing.signDocument(user, certificate.id, "Bank", contract());
        device.await(() -> device.screen instanceof DocumentActivity);
        // Stopping the MCC after the document has arrived and before OK makes the send fail. The
        // app must then ask through a question screen instead of reporting success.
        device.mcc.stop();
        device.click(R.id.button_ok);
        password(PASSWORD);
        device.await(() -> device.screen instanceof QuestionActivity
                && Screens.texts(device.screen).contains(ResourceBundle.get("alert.error.message_not_sent")));
    }

    @Test
    public void cancellingSendsFault400() throws Exception {
        long transaction = device.mcc.signing.signDocument(user, certificate.id, "Bank", contract());
        device.await(() -> device.screen instanceof DocumentActivity);
        // Cancelling returns to Home and sends a type-2 fault; the await covers both, since either
        // may come first.
        device.click(R.id.button_cancel);
        device.await(() -> device.screen instanceof HomeActivity && !device.mcc.received(2).isEmpty());
        FaultResponseBody fault = (FaultResponseBody) device.mcc.received(2).get(0).getBody();
        assertEquals(400, fault.getFaultCode().getValue());
        assertEquals(transaction, fault.getTransactionId().getLong());
        // The fault leaves the job waiting on the MCC side.
        assertEquals(SigningJobs.WAITING, device.mcc.signing.status(transaction));
    }

    @Test
    public void desktopAuthorisation() throws Exception {
        // The parameters "Internet Banking" and "a desktop" fill \x0 and \x1, giving the text
        // asserted below.
        long transaction = device.mcc.signing.authorizeDesktop(user, certificate.id, "Log in to \\x0 on \\x1.",
                "Internet Banking", "a desktop");
        device.await(() -> device.screen instanceof DocumentActivity);
        assertEquals("Log in to Internet Banking on a desktop.", text(R.id.document_text));
        device.click(R.id.button_ok);
        password(PASSWORD);
        awaitMessage(ResourceBundle.get("sign_document_success.message"));
        assertEquals(SigningJobs.SIGNED, device.mcc.signing.status(transaction));
        // Exactly one type-32 message reached the MCC for this job.
        assertEquals(1, device.mcc.received(32).size());
    }

    /** The texts of the rows of the batch list. */
    private List<String> rows() {
        // Builds each row with getView and no recycled view, so every row is a fresh view whether
        // or not the list has laid it out, then reads its document_name text.
        ListView list = (ListView) device.screen.findViewById(R.id.list_batch_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.document_name)).getText().toString());
        }
        return rows;
    }

    @Test
    public void batchSigning() throws Exception {
        String invoice = "Invoice \\x0: \\x1.";
        // The app fetches the batch's template only: its documents use that one too.
        List<Document> batch = List.of(
                new Document("invoice 1".getBytes(StandardCharsets.UTF_8), "text/plain", invoice, "1", "R$ 10,00"),
                new Document("invoice 2".getBytes(StandardCharsets.UTF_8), "text/plain", invoice, "2", "R$ 20,00"),
                new Document("invoice 3".getBytes(StandardCharsets.UTF_8), "text/plain", invoice, "3", "R$ 30,00"));
        // The batch has its own template and parameters, the title and total shown at the top.
        // Each document reuses that template with its number and amount, so row 1 reads "Invoice
        // 1: R$ 10,00.".
        long transaction = device.mcc.signing.signBatch(user, certificate.id, "Bank", invoice,
                new Object[] {"Invoices of March", "R$ 60,00"}, batch);
        device.await(() -> device.screen instanceof BatchActivity);
        assertEquals("Invoices of March", text(R.id.batch_document_text));
        assertEquals(List.of("Invoice 1: R$ 10,00.", "Invoice 2: R$ 20,00.", "Invoice 3: R$ 30,00."), rows());

        device.click(R.id.button_ok);
        password(PASSWORD);
        awaitMessage(ResourceBundle.get("sign_document_success.message"));
        assertEquals(SigningJobs.SIGNED, device.mcc.signing.status(transaction));
        // The MCC verified all three signatures against the issued certificate.
        assertEquals(3, device.mcc.signing.verified(transaction).size());
    }

    @Test
    public void aBatchDocumentThatCannotBeShownIsNotSigned() throws Exception {
        String invoice = "Invoice \\x0: \\x1.";
        // The second invoice lacks its amount, so the app can't show it.
        List<Document> batch = List.of(
                new Document("invoice 1".getBytes(StandardCharsets.UTF_8), "text/plain", invoice, "1", "R$ 10,00"),
                new Document("invoice 2".getBytes(StandardCharsets.UTF_8), "text/plain", invoice, "2"));
        // The second invoice has one parameter for a two-placeholder template, and its row is left
        // out of the list.
        long transaction = device.mcc.signing.signBatch(user, certificate.id, "Bank", invoice,
                new Object[] {"Invoices of March", "R$ 10,00"}, batch);
        device.await(() -> device.screen instanceof BatchActivity);
        assertEquals(List.of("Invoice 1: R$ 10,00."), rows());

        device.click(R.id.button_ok);
        password(PASSWORD);
        awaitMessage(ResourceBundle.get("sign_document_success.message"));
        // Only the shown invoice is signed: one verified signature, while the app still reports
        // success.
        assertEquals(1, device.mcc.signing.verified(transaction).size());
    }

    @Test
    public void hsmPinAndAWrongPin() throws Exception {
        // The PIN the MCC expects for this user, read before the request so the second try can
        // enter it.
        String pin = device.mcc.signing.hsmPin(user);
        long transaction = device.mcc.signing.requestHsmPin(user, "Bank", CONTRACT, "Ana Souza", "the HSM contract");
        device.await(() -> device.screen instanceof DocumentActivity);
        assertEquals("I, Ana Souza, agree to the HSM contract.", text(R.id.document_text));
        device.click(R.id.button_ok);
        device.await(() -> device.screen instanceof EnterPasswordActivity);
        assertTrue(Screens.texts(device.screen).contains(ResourceBundle.get("hsm_pin.message")));

        // The stand-in's fault 501: the flow's question, whose OK tries again.
        device.password("000.000");
        // "000.000" is not the PIN, and the refusal comes back as a question with wrong_code while
        // the job stays waiting.
        device.await(() -> device.screen instanceof QuestionActivity
                && Screens.texts(device.screen).contains(ResourceBundle.get("authorize_computer_error.message.wrong_code")));
        assertEquals(SigningJobs.WAITING, device.mcc.signing.status(transaction));
        // OK on the question returns to the password screen for a second try.
        device.click(R.id.button_ok);
        device.await(() -> device.screen instanceof EnterPasswordActivity);
        device.password(pin);
        awaitMessage(ResourceBundle.get("hsm_pin.sucess.message"));
        assertEquals(SigningJobs.UNLOCKED, device.mcc.signing.status(transaction));
        // Both tries reached the MCC as type-43 messages: the refused one and the one that
        // unlocked the job.
        assertEquals(2, device.mcc.received(43).size());
    }

    @Test
    public void authorizeComputerAndAnEmptyCode() throws Exception {
        // The code the MCC will accept for pairing this user's computer.
        String code = device.mcc.signing.pairComputer(user);
        device.click(R.id.home_computer);
        assertEquals(AuthorizeComputerActivity.class, device.screen.getClass());
        // The app refuses OK with the field empty: it shows a message, then returns to the same
        // screen, and nothing of type 30 is sent.
        device.click(R.id.button_ok);
        awaitMessage(ResourceBundle.get("authorize_computer_error.message.empty_code"));
        device.click(R.id.button_ok);
        device.await(() -> device.screen instanceof AuthorizeComputerActivity);
        assertTrue(device.mcc.received(30).isEmpty());

        device.type(R.id.authorize_computer_input, code);
        device.click(R.id.button_ok);
        awaitMessage(ResourceBundle.get("authorize_computer_success.message"));
        // Pairing has succeeded on the MCC side for that code.
        assertTrue(device.mcc.signing.paired(code));
    }

    @Test
    public void offlineSignature() throws Exception {
        // Queues an activation request with transaction id 1 for the user; the app shows the
        // offline message, and its OK returns to Home.
        device.mcc.queue(user, new ActivateServiceRequestMessageFactory().getMessage(8, 0, 1, device.mcc.timeout()));
        device.await(() -> Screens.texts(device.screen).contains(ResourceBundle.get("activate_service.message.offline")));
        device.click(R.id.button_ok);
        device.await(() -> device.screen instanceof HomeActivity);

        device.click(R.id.home_options);
        device.click(R.id.configuration_offline_signature);
        device.await(() -> device.screen instanceof OfflineSignatureActivity);
        String statement = "I was here, offline.";
        device.type(R.id.offline_signature_enter_string, statement);
        device.click(R.id.button_ok);
        password(PASSWORD);
        // Before and after signing the screen is the same class, so the wait also checks for the
        // result view, which exists only once the signature is done.
        device.await(() -> device.screen instanceof OfflineSignatureActivity
                && device.screen.findViewById(R.id.offline_signature_result_signature) != null);
        // The screen shows the certificate's serial and the signature as hex; the MCC's
        // certificate store verifies that signature over the statement's UTF-8 bytes.
        assertEquals(certificate.serial(), text(R.id.offline_signature_result_certificate));
        assertTrue(device.mcc.certificates.verify(certificate.id, statement.getBytes(StandardCharsets.UTF_8),
                Hex.decode(text(R.id.offline_signature_result_signature))));
    }
}
