package br.com.jalvalor.icpm.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import br.com.jalvalor.icpm.android.view.InformationActivity;
import br.com.jalvalor.icpm.messages.entities.body.AckResponseBody;
import br.com.jalvalor.icpm.messages.entities.body.PushIdRequestBody;
import br.com.jalvalor.icpm.messages.factories.FaultResponseMessageFactory;
import br.com.jalvalor.icpm.mobile.cdi.CDI;
import br.com.jalvalor.icpm.mobile.config.ConfigOption;
import br.com.jalvalor.icpm.mobile.interfaces.ConfigService;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import esec.util.ResourceBundle;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Push: Home registers the app with GCM, whose answer (the push id) the app sends to the MCC on
 * its next start (type 3); with the app closed, a message the MCC queues comes with a push, which
 * GCM delivers to GCMIntentService; its notification opens the app, which fetches and shows what
 * waits. The test plays GCM: it answers the registration and delivers the MCC's pushes.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static final String PUSH_ID = "APA91b-ana-device";

    @Rule
    public final Device device = new Device();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * GCM broadcasts intent to the app's package, as the GCM service does, and the system runs the
     * service that the app's receiver starts with it.
     */
    private void gcm(Intent intent) throws ClassNotFoundException {
        // Robolectric sends as the app; the sender, the GCM service, holds the permission that guards the receiver.
        shadowOf(app).grantPermissions(GCMRegistrar.PERMISSION_GCM_INTENTS);
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(intent.addCategory(app.getPackageName()).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(Class.forName(started.getComponent().getClassName()).asSubclass(IntentService.class),
                started).create().handleIntent().destroy();
    }

    /** The user leaves the app from Home; its process ends. */
    private void leave() throws ReflectiveOperationException {
        device.screen.onBackPressed();
        Screens.reset();
    }

    /** The app starts again, more than a second after it was left. */
    private void startAgain() throws Exception {
        Thread.sleep(1000);
        device.screen = Screens.start();
    }

    @Test
    public void aPushOpensTheAppOnWhatWaits() throws Exception {
        // What a debuggable build's start checks: the manifest lets GCM's broadcasts in.
        GCMRegistrar.checkManifest(app);
        Intent register = shadowOf(app).getNextStartedService();
        assertEquals(GCMRegistrar.INTENT_TO_GCM_REGISTRATION, register.getAction());
        gcm(new Intent(GCMBaseIntentService.INTENT_FROM_GCM_REGISTRATION_CALLBACK).putExtra("registration_id", PUSH_ID));
        long user = device.register();

        leave();
        startAgain();
        device.await(() -> PUSH_ID.equals(CDI.inject(ConfigService.class).get(ConfigOption.PUSH_ID)));
        assertEquals(PUSH_ID, ((PushIdRequestBody) device.mcc.received(3).get(0).getBody()).getPushId().getValue());

        leave();
        long transactionId = device.mcc.newTransactionId();
        device.mcc.queue(user, new FaultResponseMessageFactory().getMessage(8, 0, transactionId, 0, 620, device.mcc.timeout()));
        List<String[]> pushes = device.mcc.pushes();
        assertEquals(1, pushes.size());
        assertEquals(PUSH_ID, pushes.get(0)[0]);
        gcm(new Intent(GCMBaseIntentService.INTENT_FROM_GCM_MESSAGE).putExtra("message", pushes.get(0)[1]));

        Notification notification = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals(app.getString(R.string.app_name), shadowOf(notification).getContentTitle());
        assertEquals(app.getString(R.string.alert_info_message_received), shadowOf(notification).getContentText());

        // The user taps it: NotificationService opens the app at its start.
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        Robolectric.buildIntentService(NotificationService.class, tapped).create().handleIntent().destroy();
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        startAgain();
        device.await(() -> device.screen instanceof InformationActivity && !device.mcc.received(1).isEmpty());
        assertTrue(Screens.texts(device.screen).contains(ResourceBundle.get("authorize_computer_error.message.no_certificate")));
        assertEquals(transactionId, ((AckResponseBody) device.mcc.received(1).get(0).getBody()).getTransactionId().getLong());
    }
}
