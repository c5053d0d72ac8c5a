/*
 * Drives the app through its real screens with Robolectric to import keys and certificates in
 * several ways, each test walking one import. A test first registers a user, or for the pending
 * jobs leaves the job under a code, and then queues a job on device.mcc. It then waits for each
 * screen in turn, clicks and types on device.screen, and checks the message types that device.mcc
 * received, counted by type number. The helpers information, transportCode, scanner, show and
 * certificate bundle the waits and checks that several flows share. Stored keys are read back
 * through the RecordManager that CDI injects.
 */
package br.com.jalvalor.icpm.android;

import static br.com.jalvalor.icpm.android.Device.config;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageInfo;
import android.widget.ListView;
import android.widget.TextView;

import br.com.jalvalor.icpm.android.token.CryptoTokenServiceAndroid;
import br.com.jalvalor.icpm.android.view.CertificateIssuedActivity;
import br.com.jalvalor.icpm.android.view.ChoosePasswordActivity;
import br.com.jalvalor.icpm.android.view.DocumentActivity;
import br.com.jalvalor.icpm.android.view.EnterPasswordActivity;
import br.com.jalvalor.icpm.android.view.EnterPinActivity;
import br.com.jalvalor.icpm.android.view.GenerateActivity;
import br.com.jalvalor.icpm.android.view.HomeActivity;
import br.com.jalvalor.icpm.android.view.ImportCertificateFromDesktopActivity;
import br.com.jalvalor.icpm.android.view.InformationActivity;
import br.com.jalvalor.icpm.android.view.ListCertificatesActivity;
import br.com.jalvalor.icpm.android.view.QuestionActivity;
import br.com.jalvalor.icpm.android.view.qr.SimpleScannerActivity;
import br.com.jalvalor.icpm.messages.entities.body.ImportCertificateRequestBody;
import br.com.jalvalor.icpm.messages.factories.ActivateServiceRequestMessageFactory;
import br.com.jalvalor.icpm.mobile.cdi.CDI;
import br.com.jalvalor.icpm.mobile.config.ConfigOption;
import br.com.jalvalor.icpm.mobile.interfaces.RecordManager;
import br.com.jalvalor.icpm.mobile.model.CertificateHardwareType;
import br.com.jalvalor.icpm.mobile.model.KeyRecord;
import br.com.jalvalor.icpm.mobile.model.KeyStatus;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import esec.util.ResourceBundle;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CertificateJobs;
import standin.ImportJobs;
import standin.SigningJobs;

/**
 * The import jobs end to end, through the app's screens, flows, store, crypto and network against
 * the stand-in MCC and the desktop it stands in for (stubs/standin/ImportJobs): import from the
 * desktop under a transport code, key transfer in a PKCS#12, pending generation or import with
 * registration, import by code (typed or scanned as a QR code) and import from a hardware token.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportJobsTest {

    /**
     * The certificate subject used by most tests. The import lists show it in labels of the form
     * CA_NAME + " - " + subject + " (RSA)".
     */
    private static final String SUBJECT = "Ana Souza";
    /**
     * The app password chosen on ChoosePasswordActivity. FILE_PASSWORD instead protects a PKCS#12
     * and is typed into the same field as a transport code.
     */
    private static final String PASSWORD = "first secret";
    private static final String FILE_PASSWORD = "file secret";

    /**
     * JUnit builds a new test instance for each test method, so every test gets its own Device,
     * with its screen, its MCC and its input helpers.
     */
    @Rule
    public final Device device = new Device();

    /**
     * Runs before every test, not only the scanning ones, so any flow that reaches
     * SimpleScannerActivity finds the camera already granted.
     */
    @Before
    public void setUp() throws Exception {
        // The user let the app use the camera before.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /**
     * Runs after each test, whether it passed or failed. This undoes the static
     * CryptoTokenServiceAndroid.plugIn that importFromHardwareToken makes, so the next test starts
     * with no token.
     */
    @After
    public void tearDown() {
        CryptoTokenServiceAndroid.unplug();
    }

    /**
     * Casts to TextView, so viewId must name a TextView on the screen that the last await or click
     * left in device.screen.
     */
    private String text(int viewId) {
        return ((TextView) device.screen.findViewById(viewId)).getText().toString();
    }

    /**
     * Lists every stored KeyRecord. The tests read get(0) after a flow that stores a single key.
     */
    private static List<KeyRecord> keys() throws Exception {
        return CDI.inject(RecordManager.class).query(KeyRecord.class).list();
    }

    /** Waits for an information screen and checks its message. */
    private void information(String message) throws InterruptedException {
        // Waits before it compares, because the screen appears only after the app's background
        // work; message is already resolved from ResourceBundle by the caller.
        device.await(() -> device.screen instanceof InformationActivity);
        assertEquals(message, text(R.id.info_message));
    }

    /** Types the transport code (or a PKCS#12's password) on the import screen. */
    private void transportCode(String code) throws InterruptedException {
        // The import screen serves both cases: keyTransfer and pendingImportAndRegister pass
        // FILE_PASSWORD here instead of a transport code.
        device.await(() -> device.screen instanceof ImportCertificateFromDesktopActivity);
        device.type(R.id.import_certificate_input_code, code);
        device.click(R.id.button_ok);
    }

    /** Home > QR: the scanner screen. */
    private ZXingScannerView scanner() throws InterruptedException {
        // Opening the scanner from Home is the start of all three code-driven flows; the returned
        // view is what show feeds frames to.
        device.click(R.id.home_qr);
        device.await(() -> device.screen instanceof SimpleScannerActivity);
        return (ZXingScannerView) device.screen.findViewById(R.id.zxing_scanner_view);
    }

    /** The camera shows the desktop's QR code of text to the scanner: one frame's luminance. */
    private static void show(ZXingScannerView scanner, String text) throws Exception {
        // The encoder's matrix can differ from the requested 240 by 240, so the frame is sized
        // from getWidth and getHeight rather than from those numbers.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        byte[] frame = new byte[code.getWidth() * code.getHeight()];
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                // The frame is row-major, one byte per pixel: a dark module is 0 and a light one
                // 255. For example, x 3, y 2 in a 240-wide code lands at index 2 * 240 + 3 = 483.
                frame[y * code.getWidth() + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        // Fails the test at once if the scanner did not accept the frame as a read, rather than
        // timing out later on a screen that never comes.
        assertTrue(scanner.scanFrame(frame, code.getWidth(), code.getHeight()));
    }

    /** The certificate screen that a type 11 shows (its message, e.g. imported); OK, back to Home. */
    private void certificate(CertificateJobs.Issued issued, String message) throws InterruptedException {
        // Checks the resolved message text and the certificate serial, then returns to Home, so a
        // caller can go on from Home.
        device.await(() -> device.screen instanceof CertificateIssuedActivity);
        assertEquals(ResourceBundle.get(message), text(R.id.certificate_issued_message));
        assertEquals(issued.serial(), text(R.id.certificate_serial));
        device.click(R.id.button_ok);
        device.await(() -> device.screen instanceof HomeActivity);
    }

    @Test
    public void importFromDesktop() throws Exception {
        long user = device.register();
        // The number passed here differs from the one in importByCode; the job carries the
        // certificate and the transport code that the flow needs.
        ImportJobs.Job job = device.mcc.imports.importFromDesktop(user, 33, SUBJECT);
        device.mcc.imports.queue(job);

        device.await(() -> device.screen instanceof DocumentActivity);
        // The document the user must accept names the certificate being imported by its id.
        assertTrue(text(R.id.document_text).contains("I import the key of certificate " + job.certificates.get(0).id));
        device.click(R.id.button_ok);
        transportCode(job.transportCode);
        device.await(() -> device.screen instanceof ChoosePasswordActivity);
        device.password(PASSWORD);
        information(ResourceBundle.get("import_certificate.success.message"));
        // Exactly one type 34 reaches device.mcc once the password is chosen, before the
        // certificate arrives.
        assertEquals(1, device.mcc.received(34).size());
        device.click(R.id.button_ok);

        // The stand-in verified the imported key's signature and sends the certificate.
        certificate(job.certificates.get(0), "certificate_imported.message");
        KeyRecord key = keys().get(0);
        assertEquals(KeyStatus.CERTIFICATE_VALID, key.getStatus());
        assertEquals(job.certificates.get(0).id, key.getCertificateId());
        assertTrue(key.getImported());
        // Read after the certificate screen, by which time one type 12 has been received.
        assertEquals(1, device.mcc.received(12).size());
    }

    @Test
    public void aWrongTransportCode() throws Exception {
        long user = device.register();
        ImportJobs.Job job = device.mcc.imports.importFromDesktop(user, 33, SUBJECT);
        device.mcc.imports.queue(job);
        device.await(() -> device.screen instanceof DocumentActivity);
        device.click(R.id.button_ok);

        // Picks a code that always differs from the job's. If the job's code is 111.111.111, the
        // test types 222.222.222; otherwise it types 111.111.111.
        transportCode("111.111.111".equals(job.transportCode) ? "222.222.222" : "111.111.111");
        information(ResourceBundle.get("import_certificate_error.message.wrong_code"));
        // OK starts over, at the document.
        device.click(R.id.button_ok);
        device.await(() -> device.screen instanceof DocumentActivity);
        // After the wrong code, no key was stored and no type 34 was sent, so the flow can start
        // over cleanly.
        assertTrue(keys().isEmpty());
        assertTrue(device.mcc.received(34).isEmpty());
    }

    @Test
    public void keyTransfer() throws Exception {
        long user = device.register();
        ImportJobs.Job job = device.mcc.imports.transferKey(user, FILE_PASSWORD, SUBJECT, "Ana Souza (work)");
        device.mcc.imports.queue(job);

        // For a key transfer the PKCS#12 password goes into the transport-code field; no document
        // screen comes first.
        transportCode(FILE_PASSWORD);
        device.await(() -> device.screen instanceof ListCertificatesActivity);
        ListView list = (ListView) device.screen.findViewById(R.id.list_certificates_list);
        List<String> rows = new ArrayList<>();
        // Rows are read through the adapter's toString, which yields the same label text that the
        // question screen ends with.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getItem(i).toString());
        }
        String work = CertificateJobs.CA_NAME + " - Ana Souza (work) (RSA)";
        // Compared as sets, so the order of the two certificates in the list does not matter.
        assertEquals(Set.of(CertificateJobs.CA_NAME + " - " + SUBJECT + " (RSA)", work), Set.copyOf(rows));
        // Clicks the work certificate at whatever index it holds in the list.
        device.clickItem(R.id.list_certificates_list, rows.indexOf(work));
        // Checked without await, so QuestionActivity must be the screen as soon as clickItem
        // returns.
        assertEquals(QuestionActivity.class, device.screen.getClass());
        assertTrue(text(R.id.question_screen_message).endsWith(work));
        device.click(R.id.button_ok);
        device.await(() -> device.screen instanceof ChoosePasswordActivity);
        device.password(PASSWORD);
        information(ResourceBundle.get("import_certificate.success.message"));

        assertEquals(1, device.mcc.received(29).size());
        KeyRecord key = keys().get(0);
        assertEquals(KeyStatus.CERTIFICATE_VALID, key.getStatus());
        // Index 1 is the work certificate chosen above; the key also keeps that subject and is
        // typed A1.
        assertEquals(job.certificates.get(1).id, key.getCertificateId());
        assertEquals("Ana Souza (work)", key.getSubjectCn());
        assertEquals(CertificateHardwareType.A1, key.getHardwareType());
    }

    @Test
    public void pendingGenerateAndRegister() throws Exception {
        // This pending flow calls no register; the user id and alias come from the job and reach
        // the config through the flow itself.
        String alias = "bia@example.com";
        ImportJobs.Job job = device.mcc.imports.pendingGenerate(alias, "Bia Lima");
        String code = device.mcc.imports.leaveForCode(job);

        // Home > QR, the code typed (type 44); the stand-in answers with the type 45.
        scanner();
        // Here the code is typed into the scanner screen, while pendingImportAndRegister scans the
        // same kind of code as a QR image.
        device.type(R.id.capture_code_text, code);
        device.click(R.id.capture_code_button);
        device.await(() -> device.screen instanceof GenerateActivity);
        assertEquals(1, device.mcc.received(44).size());
        device.click(R.id.button_ok);
        device.await(() -> device.screen instanceof EnterPinActivity);
        // The PIN is the one the job holds, so only the holder of the job can generate.
        device.type(R.id.enter_pin_input, job.pin);
        device.click(R.id.button_ok);
        device.await(() -> device.screen instanceof ChoosePasswordActivity);
        device.password(PASSWORD);

        // Type 47 with the PIN and the CSR; type 49 makes the device the account's.
        information(ResourceBundle.get("generate_certificate_success.message"));
        // These config values show that the flow registered the device under the job's user and
        // alias.
        assertEquals(String.valueOf(job.userId), config(ConfigOption.USER_ID));
        assertEquals(alias, config(ConfigOption.PHONE_NUMBER));
        device.click(R.id.button_ok);
        certificate(job.certificates.get(0), "certificate_issued.message");
        assertEquals(KeyStatus.CERTIFICATE_VALID, keys().get(0).getStatus());
    }

    @Test
    public void pendingImportAndRegister() throws Exception {
        String alias = "bia@example.com";
        ImportJobs.Job job = device.mcc.imports.pendingImport(alias, "Bia Lima", FILE_PASSWORD);
        String code = device.mcc.imports.leaveForCode(job);

        // Home > QR, the code scanned (type 44); the stand-in answers with the type 46.
        show(scanner(), code);
        transportCode(FILE_PASSWORD);
        device.await(() -> device.screen instanceof QuestionActivity);
        device.click(R.id.button_ok);
        device.await(() -> device.screen instanceof ChoosePasswordActivity);
        device.password(PASSWORD);

        // Type 48 with the certificate and a CSR for its key; type 49 makes the device the account's.
        information(ResourceBundle.get("import_certificate.success.message"));
        assertEquals(String.valueOf(job.userId), config(ConfigOption.USER_ID));
        assertEquals(alias, config(ConfigOption.PHONE_NUMBER));
        // The key already holds the certificate id before the certificate screen is shown.
        assertEquals(job.certificates.get(0).id, keys().get(0).getCertificateId());
        device.click(R.id.button_ok);
        certificate(job.certificates.get(0), "certificate_imported.message");
        assertEquals(KeyStatus.CERTIFICATE_VALID, keys().get(0).getStatus());
    }

    @Test
    public void importByCode() throws Exception {
        long user = device.register();
        ImportJobs.Job job = device.mcc.imports.importFromDesktop(user, 35, SUBJECT);
        String code = device.mcc.imports.leaveForCode(job);

        // Home > QR, the code scanned (type 38), after the user left the app and came back to the
        // scanner; the stand-in answers with the type 35, which runs.
        ZXingScannerView scanner = scanner();
        // The scanner view taken before leaving is the one that reads the code after returning.
        Screens.leaveAndReturn();
        show(scanner, code);
        device.await(() -> device.screen instanceof DocumentActivity);
        assertEquals(1, device.mcc.received(38).size());
        device.click(R.id.button_ok);
        transportCode(job.transportCode);
        device.await(() -> device.screen instanceof ChoosePasswordActivity);
        device.password(PASSWORD);
        information(ResourceBundle.get("import_certificate.success.message"));
        assertEquals(1, device.mcc.received(36).size());
        device.click(R.id.button_ok);
        certificate(job.certificates.get(0), "certificate_imported.message");
    }

    @Test
    public void importFromHardwareToken() throws Exception {
        long user = device.register();
        // The token driver's licence (type 27, service 2) and its app on the device; the token plugged in.
        device.mcc.queue(user, new ActivateServiceRequestMessageFactory().getMessage(8, 0, 2, device.mcc.timeout()));
        device.await(() -> device.screen instanceof InformationActivity);
        device.click(R.id.button_ok);
        device.await(() -> device.screen instanceof HomeActivity);
        // Registers a package entry in the shadow package manager, so the app sees the token
        // driver as installed.
        PackageInfo driver = new PackageInfo();
        driver.packageName = "com.aet.safesign";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(driver);
        ImportJobs.Job card = device.mcc.imports.tokenCard(user, SUBJECT, "4321");
        // The token holds the card's PKCS#12, and its PIN is the "4321" given to tokenCard.
        CryptoTokenServiceAndroid.plugIn(card.pkcs12);

        device.click(R.id.home_import);
        device.await(() -> device.screen instanceof EnterPasswordActivity);
        // On this EnterPasswordActivity the token PIN is typed, not the app password.
        device.password("4321");
        device.await(() -> device.screen instanceof QuestionActivity);
        assertTrue(text(R.id.question_screen_message).endsWith(CertificateJobs.CA_NAME + " - " + SUBJECT + " (RSA)"));
        device.click(R.id.button_ok);

        // The token signs the proof of possession; the stand-in checks it with the card's certificate.
        information(ResourceBundle.get("import_certificate.success.message"));
        // The first type 29 flags the key as generated in hardware.
        assertTrue(((ImportCertificateRequestBody) device.mcc.received(29).get(0).getBody()).getGeneratedInHardware().getValue());
        KeyRecord key = keys().get(0);
        assertEquals(CertificateHardwareType.A3, key.getHardwareType());
        assertEquals(card.certificates.get(0).id, key.getCertificateId());
        assertEquals(KeyStatus.CERTIFICATE_VALID, key.getStatus());
        // No private key is stored in the app: for an A3 key it stays on the token.
        assertTrue(key.getPrivateKey() == null);
        device.click(R.id.button_ok);
        device.await(() -> device.screen instanceof HomeActivity);

        // A signature with it (type 5) goes through the token, with its PIN.
        long transaction = device.mcc.signing.signDocument(user, card.certificates.get(0).id, "Bank", new SigningJobs.Document(
                "loan contract 42".getBytes(StandardCharsets.UTF_8), null, "I, \\x0, agree to \\x1.", SUBJECT, "the loan contract"));
        device.await(() -> device.screen instanceof DocumentActivity);
        device.click(R.id.button_ok);
        device.await(() -> device.screen instanceof EnterPasswordActivity);
        device.password("4321");
        information(ResourceBundle.get("sign_document_success.message"));
        // The signing job's status at device.mcc confirms that the token's signature arrived.
        assertEquals(SigningJobs.SIGNED, device.mcc.signing.status(transaction));
    }
}
