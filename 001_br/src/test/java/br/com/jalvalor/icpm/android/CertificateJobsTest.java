/*
 * Drives each certificate job through Device, then checks three records of the result against each
 * other: the text on the current screen, the MCC server's record of issued certificates and the
 * messages it received by type, and the KeyRecord rows in the app's store. JUnit makes a new test
 * instance, and so a new Device with its own server, for each test. setUp registers a user first.
 * Steps wait with device.await because replies arrive on the app's own threads, and device.screen
 * is the shared state that each click and wait replaces.
 */
package br.com.jalvalor.icpm.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import br.com.jalvalor.icpm.android.view.CertificateIssuedActivity;
import br.com.jalvalor.icpm.android.view.ChoosePasswordActivity;
import br.com.jalvalor.icpm.android.view.DocumentActivity;
import br.com.jalvalor.icpm.android.view.EnterPasswordActivity;
import br.com.jalvalor.icpm.android.view.HomeActivity;
import br.com.jalvalor.icpm.android.view.InformationActivity;
import br.com.jalvalor.icpm.android.view.ListCertificatesActivity;
import br.com.jalvalor.icpm.android.view.QuestionActivity;
import br.com.jalvalor.icpm.android.view.RenewalActivity;
import br.com.jalvalor.icpm.android.view.ViewCertificateActivity;
import br.com.jalvalor.icpm.messages.entities.body.CertificateIssuedResponseBody;
import br.com.jalvalor.icpm.messages.entities.header.MobileHeader;
import br.com.jalvalor.icpm.mobile.cdi.CDI;
import br.com.jalvalor.icpm.mobile.interfaces.RecordManager;
import br.com.jalvalor.icpm.mobile.model.KeyRecord;
import br.com.jalvalor.icpm.mobile.model.KeyStatus;

import esec.util.NormalTokenUtil;
import esec.util.ResourceBundle;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import standin.CertificateJobs;

/**
 * The certificate jobs end to end, through the app's screens, flows, store, crypto and network
 * against the stand-in MCC and its certificate authority (stubs/standin): request and issue, view
 * and list, renewal, revocation and change of password. Each test starts from Home on a
 * registered device.
 */
@RunWith(RobolectricTestRunner.class)
public class CertificateJobsTest {

    /**
     * The certificate subject; the issued certificate's distinguished name is expected as "CN="
     * followed by it.
     */
    private static final String SUBJECT = "Ana Souza";
    /**
     * Chosen as the key password on the first request and entered again for later jobs; the
     * password-change test checks that it stops opening the keys.
     */
    private static final String PASSWORD = "first secret";

    @Rule
    public final Device device = new Device();
    /**
     * The id that register returns, used to address requests to this device and to look up what
     * was issued to it.
     */
    private long user;

    @Before
    public void setUp() throws Exception {
        // Goes through Settings with the alias and the mailed token, then back to Home, so each
        // test starts registered.
        user = device.register();
    }

    /**
     * Throws ClassCastException if the view is not a TextView.
     */
    private String text(int viewId) {
        return ((TextView) device.screen.findViewById(viewId)).getText().toString();
    }

    /**
     * The tests index this list by position, so they rely on its order following the order of
     * issue.
     */
    private static List<KeyRecord> keys() throws Exception {
        return CDI.inject(RecordManager.class).query(KeyRecord.class).list();
    }

    @Test
    public void requestAndIssue() throws Exception {
        // The server queues a certificate request for user; the returned transaction id is the key
        // to its PIN and to the app's replies.
        long transaction = device.mcc.certificates.requestCertificate(user, SUBJECT);
        // With no key yet, the password step lands on the choose-password screen, so PASSWORD
        // becomes the key password here.
        device.answerRequest(device.mcc.certificates.pin(transaction), PASSWORD);
        assertEquals(ResourceBundle.get("generate_certificate_success.message"), text(R.id.info_message));
        device.click(R.id.button_ok);

        // Both conditions are needed: the issued screen can appear before the app's type 12 reply
        // reaches the server, and that reply is read below.
        device.await(() -> device.screen instanceof CertificateIssuedActivity && !device.mcc.received(12).isEmpty());
        // Index 0 is the only certificate issued to this user so far.
        CertificateJobs.Issued issued = device.mcc.certificates.issuedTo(user).get(0);
        assertEquals("CN=" + SUBJECT, issued.certificate.getSubjectX500Principal().getName());
        assertEquals(SUBJECT, text(R.id.certificate_subject));
        assertEquals(CertificateJobs.CA_NAME, text(R.id.certificate_issuer));
        assertEquals(issued.serial(), text(R.id.certificate_serial));
        assertEquals("RSA 2048", text(R.id.certificate_algorithm));
        assertEquals(issued.id, ((CertificateIssuedResponseBody) device.mcc.received(12).get(0).getBody()).getCertificateId().getValue());
        // The type 12 reply carries the request's transaction id, tying it to this job.
        assertEquals(transaction, ((MobileHeader) device.mcc.received(12).get(0).getHeader()).getTransactionId().getLong());
        KeyRecord key = keys().get(0);
        // The app's own record moves to valid and stores the server's certificate id.
        assertEquals(KeyStatus.CERTIFICATE_VALID, key.getStatus());
        assertEquals(issued.id, key.getCertificateId());
    }

    @Test
    public void aWrongPinGetsFault640AndItsScreen() throws Exception {
        long transaction = device.mcc.certificates.requestCertificate(user, SUBJECT);
        String pin = device.mcc.certificates.pin(transaction);
        String wrong;
        // Draws random tokens until one differs from the real PIN, so the rare draw that matches
        // cannot pass.
        do {
            wrong = NormalTokenUtil.toString(NormalTokenUtil.generate());
        } while (wrong.equals(pin));
        device.answerRequest(wrong, PASSWORD);

        assertEquals(ResourceBundle.get("enter_pin_error.message.wrong_pin"), text(R.id.info_message));
        // The CSR still goes out once as type 10; the server refuses it and issues nothing.
        assertEquals(1, device.mcc.received(10).size());
        assertTrue(device.mcc.certificates.issuedTo(user).isEmpty());
    }

    @Test
    public void aRequestTheMccWithdrewShowsTheFailure() throws Exception {
        long transaction = device.mcc.certificates.requestCertificate(user, SUBJECT);
        String pin = device.mcc.certificates.pin(transaction);
        // Withdrawn before the PIN is entered, so the post of the CSR fails.
        device.mcc.certificates.withdraw(transaction);
        // Not answerRequest, since no information screen follows here; the failure comes as a
        // question screen instead.
        device.enterPinAndPassword(pin, PASSWORD);

        device.await(() -> device.screen instanceof QuestionActivity
                && Screens.texts(device.screen).contains(ResourceBundle.get("alert.error.message_not_sent")));
        assertTrue(device.mcc.certificates.issuedTo(user).isEmpty());
    }

    /** How the app names an issued certificate in its lists and messages. */
    private static String name(CertificateJobs.Issued issued) {
        // For an id of 5 this gives "5 - " + CA_NAME + " (RSA2048)", with no space in RSA2048,
        // unlike the "RSA 2048" of the detail screens.
        return issued.id + " - " + CertificateJobs.CA_NAME + " (RSA2048)";
    }

    /** The texts of the rows of the list on screen. */
    private List<String> rows() {
        ListView list = (ListView) device.screen.findViewById(R.id.list_certificates_list);
        List<String> rows = new ArrayList<>();
        // Builds each row's view from the adapter with no recycled view, so rows are read whether
        // or not they are on screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.certificate_name)).getText().toString());
        }
        return rows;
    }

    @Test
    public void viewAndListCertificates() throws Exception {
        CertificateJobs.Issued first = device.issueCertificate(user, SUBJECT, PASSWORD);
        // A second subject tells the two rows apart when the second is opened.
        CertificateJobs.Issued second = device.issueCertificate(user, "Ana Souza (work)", PASSWORD);

        device.click(R.id.home_view);
        assertEquals(ListCertificatesActivity.class, device.screen.getClass());
        assertEquals(List.of(name(first), name(second)), rows());
        // Position 1 is the second certificate, given the issue order checked just above.
        device.clickItem(R.id.list_certificates_list, 1);
        assertEquals(ViewCertificateActivity.class, device.screen.getClass());
        assertEquals("Ana Souza (work)", text(R.id.certificate_subject));
        assertEquals(CertificateJobs.CA_NAME, text(R.id.certificate_issuer));
        assertEquals(second.serial(), text(R.id.certificate_serial));
        // The expected date uses the default locale's date-time format, so the check holds only
        // while the app formats the same way.
        assertEquals(SimpleDateFormat.getDateTimeInstance().format(second.certificate.getNotAfter()), text(R.id.certificate_not_after));
        assertEquals(device.screen.getString(R.string.view_certificate_status_valid), text(R.id.certificate_status));
    }

    @Test
    public void renewal() throws Exception {
        CertificateJobs.Issued old = device.issueCertificate(user, SUBJECT, PASSWORD);
        // The server starts a renewal of the old certificate; its transaction id is checked
        // against the type 14 message below.
        long transaction = device.mcc.certificates.renew(old.id);
        device.await(() -> device.screen instanceof RenewalActivity);
        device.click(R.id.button_ok);
        device.await(() -> device.screen instanceof EnterPasswordActivity);
        // The key already exists, so this is the enter-password screen and takes the current
        // password.
        device.password(PASSWORD);
        device.await(() -> device.screen instanceof InformationActivity);
        assertEquals(ResourceBundle.get("renew_certificate_success.message"), text(R.id.info_message));
        device.click(R.id.button_ok);

        // The count of 2 waits for the renewal's reply, the first type 12 having come from the
        // issue.
        device.await(() -> device.screen instanceof CertificateIssuedActivity && device.mcc.received(12).size() == 2);
        assertEquals(ResourceBundle.get("certificate_renewed.message"), text(R.id.certificate_issued_message));
        CertificateJobs.Issued renewed = device.mcc.certificates.issuedTo(user).get(1);
        assertEquals(renewed.serial(), text(R.id.certificate_serial));
        assertEquals("RSA 2048", text(R.id.certificate_algorithm));
        // The server updates old in place, so the object returned earlier now shows the replaced
        // status.
        assertEquals(CertificateJobs.REPLACED, old.status);
        assertEquals(transaction, ((MobileHeader) device.mcc.received(14).get(0).getHeader()).getTransactionId().getLong());
        assertEquals(renewed.id, ((CertificateIssuedResponseBody) device.mcc.received(12).get(1).getBody()).getCertificateId().getValue());
        // Locally the old key record is revoked, and a second record holds the renewed
        // certificate, linked back through its old certificate id.
        assertEquals(KeyStatus.CERTIFICATE_REVOKED, keys().get(0).getStatus());
        assertEquals(renewed.id, keys().get(1).getCertificateId());
        assertEquals(KeyStatus.CERTIFICATE_VALID, keys().get(1).getStatus());
        assertEquals(old.id, keys().get(1).getOldCertId());
    }

    @Test
    public void revocation() throws Exception {
        CertificateJobs.Issued kept = device.issueCertificate(user, SUBJECT, PASSWORD);
        // Two certificates, so the test can show that revoking the second leaves the first valid.
        CertificateJobs.Issued revoked = device.issueCertificate(user, "Ana Souza (work)", PASSWORD);

        device.click(R.id.home_revoke);
        assertEquals(ListCertificatesActivity.class, device.screen.getClass());
        assertEquals(List.of(name(kept), name(revoked)), rows());
        device.clickItem(R.id.list_certificates_list, 1);
        device.click(R.id.button_ok);
        device.await(() -> device.screen instanceof DocumentActivity);
        // The document to confirm names the certificate by id and serial; only the opening of the
        // serial's bracket is matched.
        assertTrue(text(R.id.document_text).contains("certificate " + revoked.id + " (serial " + revoked.serial()));
        device.click(R.id.button_ok);
        device.await(() -> device.screen instanceof EnterPasswordActivity);
        device.password(PASSWORD);
        device.await(() -> device.screen instanceof InformationActivity);
        assertEquals(ResourceBundle.get("revocation_request_success.title"), text(R.id.info_message));
        device.click(R.id.button_ok);

        String confirmed = ResourceBundle.get("revocation_confirmed.message.revoked_by_user", name(revoked));
        // Matches the text too, since an information screen was just dismissed and the
        // confirmation comes later on a new one.
        device.await(() -> device.screen instanceof InformationActivity && text(R.id.info_message).equals(confirmed));
        // Exactly one type 19 message reached the server.
        assertEquals(1, device.mcc.received(19).size());
        assertEquals(CertificateJobs.REVOKED, revoked.status);
        assertEquals(CertificateJobs.VALID, kept.status);
        device.click(R.id.button_ok);
        device.await(() -> device.screen instanceof HomeActivity);
        device.click(R.id.home_view);
        device.clickItem(R.id.list_certificates_list, 1);
        // Reopening the list after Home shows that the app stored the revoked status, not only the
        // server.
        assertEquals(ViewCertificateActivity.class, device.screen.getClass());
        assertEquals(device.screen.getString(R.string.view_certificate_status_revoked), text(R.id.certificate_status));
    }

    @Test
    public void changePasswordAndAWrongPassword() throws Exception {
        // A certificate is needed so that a key password exists to change.
        device.issueCertificate(user, SUBJECT, PASSWORD);
        String changed = "second secret";
        device.click(R.id.home_options);
        device.click(R.id.options_password_input);
        assertEquals(EnterPasswordActivity.class, device.screen.getClass());
        // The current password first; the new one then goes in twice on the choose-password
        // screen.
        device.password(PASSWORD);
        device.await(() -> device.screen instanceof ChoosePasswordActivity);
        device.password(changed);
        device.await(() -> device.screen instanceof InformationActivity);
        assertEquals(ResourceBundle.get("change_password_success.message"), text(R.id.info_message));
        device.click(R.id.button_ok);

        // The keys now open with the new password only.
        device.click(R.id.options_password_input);
        // The old password must now fail on the same entry path.
        device.password(PASSWORD);
        device.await(() -> device.screen instanceof InformationActivity);
        assertEquals(ResourceBundle.get("enter_password_error.message.wrong_password"), text(R.id.info_message));
        device.click(R.id.button_ok);
        // OK on the error returns to the password screen, so the retry happens there.
        assertEquals(EnterPasswordActivity.class, device.screen.getClass());
        device.password(changed);
        // Reaching the choose-password screen proves the new password opens the keys; the test
        // stops without changing it again.
        device.await(() -> device.screen instanceof ChoosePasswordActivity);
    }
}
