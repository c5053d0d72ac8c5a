/*
 * Walks the Home menu's About and Settings screens and checks the network mode and alias settings.
 * It also checks the prompt shown when the alias is changed with no network, and the manage-space
 * screen that the manifest names. A user is registered before each test, so the screens run as for
 * a registered device. The device.screen field holds the current activity. Helpers find views by
 * text and go back to Home.
 */
package br.com.jalvalor.icpm.android;

import static br.com.jalvalor.icpm.android.Device.config;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import br.com.jalvalor.icpm.android.view.AboutActivity;
import br.com.jalvalor.icpm.android.view.ConfigurationActivity;
import br.com.jalvalor.icpm.android.view.EnterAliasActivity;
import br.com.jalvalor.icpm.android.view.HomeActivity;
import br.com.jalvalor.icpm.android.view.InformationActivity;
import br.com.jalvalor.icpm.android.view.NoConnectionActivity;
import br.com.jalvalor.icpm.messages.factories.FaultResponseMessageFactory;
import br.com.jalvalor.icpm.mobile.cdi.CDI;
import br.com.jalvalor.icpm.mobile.config.ConfigOption;
import br.com.jalvalor.icpm.mobile.interfaces.RecordManager;
import br.com.jalvalor.icpm.mobile.model.InputMsgRecord;
import br.com.jalvalor.icpm.mobile.model.TemplateRecord;

import esec.util.ResourceBundle;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The remaining screens: About and Settings from the Home menu (network mode, registered alias),
 * the no-connection question when the alias is changed with the network down, and the app's
 * manage-space screen, which the system's app settings open.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

    @Rule
    public final Device device = new Device();
    /**
     * Registered in setUp; manageSpaceClearsTemplatesAndInputMessages checks that this id survives
     * clearing.
     */
    private long user;

    @Before
    public void setUp() throws Exception {
        user = device.register();
    }

    /** The shown view whose text is text, under view. */
    private static View withText(View view, String text) {
        // Depth-first, in child order; it returns the first view whose text equals text, or null.
        // contentEquals compares any CharSequence, so styled text matches too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // The instanceof test in the loop condition ends the loop at once for views that are not
        // groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void back() throws InterruptedException {
        // After back, the test waits for Home, so each settings check starts from a known screen.
        device.screen.onBackPressed();
        device.await(() -> device.screen instanceof HomeActivity);
    }

    @Test
    public void aboutAndSettings() throws Exception {
        // About has no id, so it is found by its string and clicked directly. The next screen is
        // then fetched with Screens.next and stored in device.screen by hand.
        withText(device.screen.findViewById(android.R.id.content), device.screen.getString(R.string.command_about)).performClick();
        device.screen = Screens.next(device.screen);
        assertEquals(AboutActivity.class, device.screen.getClass());
        assertTrue(Screens.texts(device.screen).contains(ResourceBundle.get("about.copyright.bc")));
        back();

        // Settings: the network mode chosen is kept; the registered alias is shown.
        device.click(R.id.home_options);
        assertEquals(ConfigurationActivity.class, device.screen.getClass());
        assertEquals(Device.ALIAS, ((TextView) device.screen.findViewById(R.id.options_alias_input)).getText().toString());
        ((RadioButton) device.screen.findViewById(R.id.options_network_just_internet)).setChecked(true);
        back();
        // The stored mode is read after back returns to Home.
        assertEquals("ONLY_HTTP", config(ConfigOption.SEND_MODE));
        device.click(R.id.home_options);
        // Reopening Settings shows the stored mode as the checked radio button.
        assertEquals(R.id.options_network_just_internet,
                ((RadioGroup) device.screen.findViewById(R.id.options_network_radio)).getCheckedRadioButtonId());

        // With the network down, a new alias asks to connect first; no sends nothing.
        shadowOf((ConnectivityManager) device.screen.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        device.click(R.id.options_alias_change);
        device.type(R.id.enter_phone_input_field, "bia@example.com");
        device.click(R.id.button_ok);
        // Checked without await: NoConnectionActivity must appear as soon as OK is clicked.
        assertEquals(NoConnectionActivity.class, device.screen.getClass());
        assertTrue(Screens.texts(device.screen).contains(ResourceBundle.get("no_connection.message.wanna_connect")));
        device.click(R.id.no_connection_ask_panel_button_no);
        device.await(() -> device.screen instanceof EnterAliasActivity);
        // After No, device.mcc still counts one type 21.
        assertEquals(1, device.mcc.received(21).size());
    }

    @Test
    public void manageSpaceClearsTemplatesAndInputMessages() throws Exception {
        // A fault the MCC queued, seen and closed: its input message stays stored, beside the templates.
        device.mcc.queue(user, new FaultResponseMessageFactory().getMessage(8, 0, device.mcc.newTransactionId(), 0, 620,
                device.mcc.timeout()));
        device.await(() -> device.screen instanceof InformationActivity);
        device.click(R.id.button_ok);
        device.await(() -> device.screen instanceof HomeActivity);
        RecordManager records = CDI.inject(RecordManager.class);
        // Both tables are non-empty first, so the zero counts later show that OK cleared them.
        assertTrue(records.query(TemplateRecord.class).count() > 0 && records.query(InputMsgRecord.class).count() > 0);

        // The system's app settings: Storage > Manage space, OK.
        String manageSpace = RuntimeEnvironment.getApplication().getApplicationInfo().manageSpaceActivityName;
        // The class name comes from the manifest's application info. setup runs the activity
        // through its start-up lifecycle.
        Activity screen = Robolectric.buildActivity(Class.forName(manageSpace).asSubclass(Activity.class)).setup().get();
        assertTrue(Screens.texts(screen).contains(screen.getString(R.string.android_alert_message)));
        screen.findViewById(R.id.button_ok).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(0, records.query(TemplateRecord.class).count());
        assertEquals(0, records.query(InputMsgRecord.class).count());
        // Clearing leaves the registration's user id in config.
        assertEquals(String.valueOf(user), config(ConfigOption.USER_ID));
    }
}
