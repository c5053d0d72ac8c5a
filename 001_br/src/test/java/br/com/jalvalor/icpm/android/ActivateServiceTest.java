package br.com.jalvalor.icpm.android;

import static br.com.jalvalor.icpm.android.Device.config;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.view.View;

import br.com.jalvalor.icpm.android.view.ActivateKasperskyActivity;
import br.com.jalvalor.icpm.android.view.ConfigurationActivity;
import br.com.jalvalor.icpm.android.view.HomeActivity;
import br.com.jalvalor.icpm.android.view.InformationActivity;
import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.body.AckResponseBody;
import br.com.jalvalor.icpm.messages.entities.body.basic.DataType;
import br.com.jalvalor.icpm.messages.factories.ActivateServiceRequestMessageFactory;
import br.com.jalvalor.icpm.messages.factories.SignatureRequestMessageFactory;
import br.com.jalvalor.icpm.mobile.cdi.CDI;
import br.com.jalvalor.icpm.mobile.config.ConfigOption;
import br.com.jalvalor.icpm.mobile.interfaces.RecordManager;
import br.com.jalvalor.icpm.mobile.kaspersky.KasperskyService;
import br.com.jalvalor.icpm.mobile.model.TemplateRecord;

import esec.util.ResourceBundle;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Activate service (type 27) from the stand-in MCC: offline signature (1), the token-driver
 * licence (2), which ValidateAetDriverInterceptor requires of a message that names the token
 * driver, and the anti-virus service (3), whose permissions the user answers.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivateServiceTest {

    @Rule
    public final Device device = new Device();
    private long user;

    @Before
    public void setUp() throws Exception {
        user = device.register();
    }

    /** Queues a type 27 for service and waits for the screen it shows. */
    private void activate(int service, Class<?> screen) throws Exception {
        device.mcc.queue(user, new ActivateServiceRequestMessageFactory().getMessage(8, 0, service, device.mcc.timeout()));
        device.await(() -> screen.isInstance(device.screen));
    }

    /** A type 5 signature request naming template, with the given additional services. */
    private Message signatureRequest(long transactionId, int template, int[] services) {
        return new SignatureRequestMessageFactory().getMessage(8, 0, transactionId, false, false, false, 0, false,
                "Bank", new byte[32], 1, template, new Object[] {"contract"}, null, services, new DataType(0),
                device.mcc.timeout());
    }

    /** OK on the information screen, back to Home. */
    private void ok() throws InterruptedException {
        device.click(R.id.button_ok);
        device.await(() -> device.screen instanceof HomeActivity);
    }

    private boolean acked(long transactionId) {
        for (Message ack : device.mcc.received(1)) {
            if (((AckResponseBody) ack.getBody()).getTransactionId().getLong() == transactionId) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void offlineSignatureAndTokenDriverLicence() throws Exception {
        // Without the licence, a message that names the token driver ends on the internal error screen.
        long refused = device.mcc.newTransactionId();
        device.mcc.queue(user, signatureRequest(refused, 7, new int[] {2}));
        device.await(() -> device.screen instanceof InformationActivity);
        assertEquals(Arrays.asList(ResourceBundle.get("alert.error.found_error_x", "440"),
                "Error on using AET driver. License not found.", "OK"), Screens.texts(device.screen));
        ok();
        assertFalse(acked(refused));

        activate(1, InformationActivity.class);
        assertTrue(Screens.texts(device.screen).contains(ResourceBundle.get("activate_service.message.offline")));
        ok();
        device.click(R.id.home_options);
        assertEquals(ConfigurationActivity.class, device.screen.getClass());
        assertEquals(View.VISIBLE, device.screen.findViewById(R.id.configuration_offline_signature).getVisibility());
        device.screen.onBackPressed();
        device.await(() -> device.screen instanceof HomeActivity);

        assertEquals(View.GONE, device.screen.findViewById(R.id.home_import).getVisibility());
        activate(2, InformationActivity.class);
        assertTrue(Screens.texts(device.screen).contains(ResourceBundle.get("activate_service.message.aet_driver")));
        ok();
        assertEquals("true", config(ConfigOption.AET_LICENSE));
        assertEquals(View.VISIBLE, device.screen.findViewById(R.id.home_import).getVisibility());

        // With it, such a message passes and is acked.
        long accepted = device.mcc.newTransactionId();
        device.mcc.queue(user, signatureRequest(accepted, 7, new int[] {2}));
        device.await(() -> acked(accepted));
    }

    /** OK on the anti-virus service's question, then the user's answer to the permission request. */
    private void answerPermissions(int result) {
        device.screen.findViewById(R.id.button_ok).performClick();
        // The system's permission dialog, where the user answers.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(device.screen).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(android.Manifest.permission.READ_PHONE_STATE));
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        device.screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        device.screen = Screens.next(device.screen);
    }

    @Test
    public void antiVirusService() throws Exception {
        KasperskyService antiVirus = CDI.inject(KasperskyService.class);

        // Denied permissions: the error, and OK leaves the service off.
        activate(3, ActivateKasperskyActivity.class);
        assertTrue(Screens.texts(device.screen).contains(device.screen.getString(R.string.activate_service_message_confirm_kaspersky)));
        answerPermissions(PackageManager.PERMISSION_DENIED);
        assertTrue(Screens.texts(device.screen).contains(device.screen.getString(R.string.kaspersky_activation_error_message)));
        ok();
        assertFalse(antiVirus.isActive());

        // Granted: the service is on.
        activate(3, ActivateKasperskyActivity.class);
        answerPermissions(PackageManager.PERMISSION_GRANTED);
        device.await(() -> device.screen instanceof InformationActivity);
        assertTrue(Screens.texts(device.screen).contains(ResourceBundle.get("activate_service.message.kaspersky")));
        ok();
        assertTrue(antiVirus.isActive());

        // Now the app's requests go by the anti-virus service's path with its fingerprint: the
        // template that a signature request names is asked for (type 7) and kept.
        device.mcc.addTemplate(9, "Sign \\x0.");
        device.mcc.queue(user, signatureRequest(device.mcc.newTransactionId(), 9, null));
        device.await(() -> CDI.inject(RecordManager.class).query(TemplateRecord.class)
                .where(TemplateRecord.NUMBER).eq(9L).count() == 1);
        assertEquals(antiVirus.generateFingerprint(), device.mcc.fingerprint(user));
    }
}
