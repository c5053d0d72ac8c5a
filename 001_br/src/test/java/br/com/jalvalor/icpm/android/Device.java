package br.com.jalvalor.icpm.android;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import br.com.jalvalor.icpm.android.view.CertificateIssuedActivity;
import br.com.jalvalor.icpm.android.view.ChoosePasswordActivity;
import br.com.jalvalor.icpm.android.view.ConfigurationActivity;
import br.com.jalvalor.icpm.android.view.EnterPasswordActivity;
import br.com.jalvalor.icpm.android.view.EnterTokenActivity;
import br.com.jalvalor.icpm.android.view.GenerateActivity;
import br.com.jalvalor.icpm.android.view.HomeActivity;
import br.com.jalvalor.icpm.android.view.InformationActivity;
import br.com.jalvalor.icpm.messages.entities.body.basic.ConfirmRegistrationTbs;
import br.com.jalvalor.icpm.mobile.cdi.CDI;
import br.com.jalvalor.icpm.mobile.config.ConfigOption;
import br.com.jalvalor.icpm.mobile.interfaces.ConfigService;
import br.com.jalvalor.icpm.mobile.interfaces.CryptoService;
import br.com.jalvalor.icpm.mobile.interfaces.ServerCache;
import br.com.jalvalor.icpm.mobile.listeners.ResultListener;
import br.com.jalvalor.icpm.mobile.signer.DeviceKeyCSR;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

import standin.CertificateJobs;
import standin.MccServer;

/**
 * A device driven through the app's screens against the stand-in MCC: started past the licence,
 * holding its own device key (made by CryptoService as the program makes it, known to the
 * stand-in), and registered when a job needs a user. As a test's rule, it starts before each test
 * and stops after it.
 */
public class Device implements TestRule {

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

    public Statement apply(final Statement test, Description description) {
        return new Statement() {
            public void evaluate() throws Throwable {
                try {
                    start();
                    test.evaluate();
                } finally {
                    stop();
                }
            }
        };
    }

    /** The app's setting for option. */
    public static String config(ConfigOption option) {
        return CDI.inject(ConfigService.class).get(option);
    }

    /** Ends the app first, so its polling doesn't find the stand-in gone and take it for a failure. */
    public void stop() throws ReflectiveOperationException {
        Screens.reset();
        mcc.stop();
    }

    /** Follows the app's screens until done holds, while its threads talk to the stand-in. */
    public void await(BooleanSupplier done) throws InterruptedException {
        // Every few milliseconds, as a device's main thread would: a flow that a polled message
        // starts pushes its screen from the polling thread, and pops it when its post returns.
        long deadline = System.currentTimeMillis() + 30000L;
        while (!done.getAsBoolean()) {
            assertTrue("timed out on " + Screens.describe(screen), System.currentTimeMillis() < deadline);
            Thread.sleep(5);
            screen = Screens.next(screen);
        }
    }

    public void type(int fieldId, String text) {
        ((EditText) screen.findViewById(fieldId)).setText(text);
    }

    public void click(int viewId) {
        screen = Screens.click(screen, viewId);
    }

    /** Picks the item at position in the list view listId, as a tap on its row does. */
    public void clickItem(int listId, int position) {
        ListView list = (ListView) screen.findViewById(listId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        screen = Screens.next(screen);
    }

    /** On a password screen: a new password and its confirmation where none exists yet, else the password. */
    public void password(String password) {
        if (screen instanceof ChoosePasswordActivity) {
            type(R.id.choose_password_input_password, password);
            type(R.id.choose_password_input_confirm, password);
        } else {
            type(R.id.enter_password_input, password);
        }
        click(R.id.button_ok);
    }

    /**
     * Answers a certificate request (type 9) that the stand-in queued: its screen's OK, the PIN,
     * then the password, which posts the CSR (type 10).
     */
    public void enterPinAndPassword(String pin, String password) throws InterruptedException {
        await(() -> screen instanceof GenerateActivity);
        click(R.id.button_ok);
        type(R.id.enter_pin_input, pin);
        click(R.id.button_ok);
        await(() -> screen instanceof ChoosePasswordActivity || screen instanceof EnterPasswordActivity);
        password(password);
    }

    /** {@link #enterPinAndPassword}, ending on the information screen that follows the post of the CSR. */
    public void answerRequest(String pin, String password) throws InterruptedException {
        enterPinAndPassword(pin, password);
        await(() -> screen instanceof InformationActivity);
    }

    /**
     * Request and issue through the screens, from Home back to Home: the stand-in asks user's
     * device for a key pair (type 9), the PIN and password are entered, the CSR goes out (type 10)
     * and the issued certificate comes back (type 11) and is shown. Returns the stand-in's record of it.
     */
    public CertificateJobs.Issued issueCertificate(long user, String subject, String password) throws Exception {
        long transaction = mcc.certificates.requestCertificate(user, subject);
        answerRequest(mcc.certificates.pin(transaction), password);
        click(R.id.button_ok);
        await(() -> screen instanceof CertificateIssuedActivity);
        click(R.id.button_ok);
        await(() -> screen instanceof HomeActivity);
        List<CertificateJobs.Issued> issued = mcc.certificates.issuedTo(user);
        return issued.get(issued.size() - 1);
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
