package br.com.jalvalor.icpm.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import br.com.jalvalor.icpm.android.view.ConfigurationActivity;
import br.com.jalvalor.icpm.android.view.EnterTokenActivity;
import br.com.jalvalor.icpm.android.view.InformationActivity;
import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.body.AckResponseBody;
import br.com.jalvalor.icpm.messages.entities.body.FaultResponseBody;
import br.com.jalvalor.icpm.messages.entities.body.TemplateRequestBody;
import br.com.jalvalor.icpm.messages.entities.body.basic.ConfirmRegistrationTbs;
import br.com.jalvalor.icpm.messages.entities.body.basic.DataType;
import br.com.jalvalor.icpm.messages.factories.FaultResponseMessageFactory;
import br.com.jalvalor.icpm.messages.factories.SignatureRequestMessageFactory;
import br.com.jalvalor.icpm.mobile.cdi.CDI;
import br.com.jalvalor.icpm.mobile.config.ConfigOption;
import br.com.jalvalor.icpm.mobile.interfaces.ConfigService;
import br.com.jalvalor.icpm.mobile.interfaces.CryptoService;
import br.com.jalvalor.icpm.mobile.interfaces.RecordManager;
import br.com.jalvalor.icpm.mobile.interfaces.ServerCache;
import br.com.jalvalor.icpm.mobile.listeners.ResultListener;
import br.com.jalvalor.icpm.mobile.model.TemplateRecord;
import br.com.jalvalor.icpm.mobile.signer.DeviceKeyCSR;

import esec.util.ResourceBundle;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.MccServer;

/**
 * Registration and polling end to end: the app's screens, flows, store, codec and network against
 * the stand-in MCC (stubs/standin) on 127.0.0.1. Each test starts from Home, on a device that
 * holds its own device key, made by CryptoService as the program makes it, which the stand-in
 * knows.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationAndPollingTest {

    private static final String ALIAS = "ana@example.com";

    private final MccServer mcc = new MccServer();

    private Activity screen;

    @Before
    public void setUp() throws Exception {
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
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        mcc.stop();
        Screens.reset();
    }

    /** Follows the app's screens until done holds, while its threads talk to the stand-in. */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 600);
            Thread.sleep(50);
            screen = Screens.next(screen);
        }
    }

    private void type(int fieldId, String text) {
        ((EditText) screen.findViewById(fieldId)).setText(text);
    }

    private static String config(ConfigOption option) {
        return CDI.inject(ConfigService.class).get(option);
    }

    /** Home > Settings > Change (registered identifier): the alias, then the token screen. */
    private void enterAlias() throws InterruptedException {
        screen = Screens.click(Screens.click(screen, R.id.home_options), R.id.options_alias_change);
        type(R.id.enter_phone_input_field, ALIAS);
        screen = Screens.click(screen, R.id.button_ok);
        await(() -> screen instanceof EnterTokenActivity);
    }

    /** Enters token; the flow ends once the reply stores the user id, back on Settings. */
    private void enterToken(String token) throws InterruptedException {
        type(R.id.enter_token_input, token);
        screen = Screens.click(screen, R.id.button_ok);
        await(() -> screen instanceof ConfigurationActivity);
    }

    /** The message of the information screen shown for token, back on the token screen after. */
    private String refused(String token) {
        type(R.id.enter_token_input, token);
        screen = Screens.click(screen, R.id.button_ok);
        String message = ((TextView) screen.findViewById(R.id.info_message)).getText().toString();
        screen = Screens.click(screen, R.id.button_ok);
        assertEquals(EnterTokenActivity.class, screen.getClass());
        return message;
    }

    @Test
    public void registrationThroughTheScreens() throws Exception {
        enterAlias();
        String token = mcc.token(ALIAS);
        char last = token.charAt(token.length() - 1);
        String changed = token.substring(0, token.length() - 1) + (char) ('0' + (last - '0' + 1) % 10);
        assertEquals(ResourceBundle.get("enter_token_error.message.empty_token"), refused(""));
        assertEquals(ResourceBundle.get("enter_token_error.message.invalid_token"), refused(changed));

        enterToken(token);
        assertEquals(String.valueOf(mcc.userId(ALIAS)), config(ConfigOption.USER_ID));
        assertEquals(ALIAS, config(ConfigOption.PHONE_NUMBER));
    }

    @Test
    public void aQueuedFaultReachesItsScreenAndIsAcked() throws Exception {
        enterAlias();
        enterToken(mcc.token(ALIAS));
        long transactionId = mcc.newTransactionId();
        mcc.queue(mcc.userId(ALIAS), new FaultResponseMessageFactory().getMessage(8, 0, transactionId, 0, 620, mcc.timeout()));

        await(() -> screen instanceof InformationActivity && !mcc.received(1).isEmpty());
        assertTrue(Screens.texts(screen).contains(ResourceBundle.get("authorize_computer_error.message.no_certificate")));
        assertEquals(transactionId, ((AckResponseBody) mcc.received(1).get(0).getBody()).getTransactionId().getLong());
    }

    /** A type 5 signature request naming template 7 with the given deadline. */
    private Message signatureRequest(long transactionId, long timeout) {
        return new SignatureRequestMessageFactory().getMessage(8, 0, transactionId, false, false, false, 0, false,
                "Bank", new byte[32], 1, 7, new Object[] {"contract", "Ana"}, null, null, new DataType(0),
                String.valueOf(timeout));
    }

    @Test
    public void anExpiredMessageIsRefusedAndAFreshOneGetsItsTemplate() throws Exception {
        enterAlias();
        enterToken(mcc.token(ALIAS));
        mcc.addTemplate(7, "Sign \\x0 of \\x1.");
        long expired = mcc.newTransactionId();
        mcc.queue(mcc.userId(ALIAS), signatureRequest(expired, System.currentTimeMillis() - 1000L));
        mcc.queue(mcc.userId(ALIAS), signatureRequest(mcc.newTransactionId(), System.currentTimeMillis() + 600000L));

        await(() -> !mcc.received(7).isEmpty() && !mcc.received(1).isEmpty()
                && CDI.inject(RecordManager.class).query(TemplateRecord.class).where(TemplateRecord.NUMBER).eq(7L).count() == 1);
        FaultResponseBody fault = (FaultResponseBody) mcc.received(2).get(0).getBody();
        assertEquals(414, fault.getFaultCode().getValue());
        assertEquals(expired, fault.getTransactionId().getLong());
        assertEquals(7, ((TemplateRequestBody) mcc.received(7).get(0).getBody()).getTemplateId().getValue());
        assertEquals(1, mcc.received(1).size());
    }
}
