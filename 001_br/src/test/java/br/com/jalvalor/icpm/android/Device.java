package br.com.jalvalor.icpm.android;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import br.com.jalvalor.icpm.android.view.ConfigurationActivity;
import br.com.jalvalor.icpm.android.view.EnterTokenActivity;
import br.com.jalvalor.icpm.messages.entities.body.basic.ConfirmRegistrationTbs;
import br.com.jalvalor.icpm.mobile.cdi.CDI;
import br.com.jalvalor.icpm.mobile.interfaces.CryptoService;
import br.com.jalvalor.icpm.mobile.interfaces.ServerCache;
import br.com.jalvalor.icpm.mobile.listeners.ResultListener;
import br.com.jalvalor.icpm.mobile.signer.DeviceKeyCSR;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.MccServer;

/**
 * A device driven through the app's screens against the stand-in MCC: started past the licence,
 * holding its own device key (made by CryptoService as the program makes it, known to the
 * stand-in), and registered when a job needs a user.
 */
public class Device {

    public static final String ALIAS = "ana@example.com";

    public final MccServer mcc = new MccServer();

    /** The screen on top. */
    public Activity screen;

    /** Starts the stand-in and the app, accepts the licence and makes the device key. */
    public Device start() throws Exception {
        mcc.start();
        screen = Screens.click(Screens.start(), R.id.button_ok);
        final BlockingQueue<Object> csr = new LinkedBlockingQueue<Object>();
        final CryptoService crypto = CDI.inject(CryptoService.class);
        crypto.generateDeviceKeyPair(CDI.inject(ServerCache.class).pull(0), new ConfirmRegistrationTbs(0, ""),
                new ResultListener() {
                    public void onFinished(Object value) {
                        csr.add(value);
                    }

                    public void onFailed(Exception e) {
                        csr.add(e);
                    }
                });
        mcc.addDevice(((DeviceKeyCSR) csr.poll(30, TimeUnit.SECONDS)).getPublicKey());
        // The thread stores the key once the listener has it.
        await(() -> !crypto.isWorking(0));
        return this;
    }

    public void stop() throws ReflectiveOperationException {
        mcc.stop();
        Screens.reset();
    }

    /** Follows the app's screens until done holds, while its threads talk to the stand-in. */
    public void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 600);
            Thread.sleep(50);
            screen = Screens.next(screen);
        }
    }

    public void type(int fieldId, String text) {
        ((EditText) screen.findViewById(fieldId)).setText(text);
    }

    public void click(int viewId) {
        screen = Screens.click(screen, viewId);
    }

    /** Home > Settings > Change (registered identifier): the alias, then the token screen. */
    public void enterAlias() throws InterruptedException {
        click(R.id.home_options);
        click(R.id.options_alias_change);
        type(R.id.enter_phone_input_field, ALIAS);
        click(R.id.button_ok);
        await(() -> screen instanceof EnterTokenActivity);
    }

    /** Enters token; the flow ends once the reply stores the user id, back on Settings. */
    public void enterToken(String token) throws InterruptedException {
        type(R.id.enter_token_input, token);
        click(R.id.button_ok);
        await(() -> screen instanceof ConfigurationActivity);
    }

    /** Registers with the mailed token and goes back to Home; returns the user id. */
    public long register() throws InterruptedException {
        enterAlias();
        enterToken(mcc.token(ALIAS));
        screen.onBackPressed();
        screen = Screens.next(screen);
        return mcc.userId(ALIAS);
    }
}
