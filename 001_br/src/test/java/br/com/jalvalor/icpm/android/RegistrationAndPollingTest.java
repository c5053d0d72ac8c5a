/*
 * Runs registration, alias change, re-registration and polling end to end through the app's
 * screens against the MCC in device.mcc, which the Device rule provides. Each test moves the UI
 * with device.type and device.click and waits with device.await for the screen it expects. It then
 * checks two things: what the MCC received, read back by message type with device.mcc.received,
 * and what the app stored, read with config. The helpers refused, polls, signatureRequest and
 * faultSent all read the rule's state, so they only work inside a running test.
 */
package br.com.jalvalor.icpm.android;

import static br.com.jalvalor.icpm.android.Device.config;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import br.com.jalvalor.icpm.android.view.DocumentActivity;
import br.com.jalvalor.icpm.android.view.EnterAliasActivity;
import br.com.jalvalor.icpm.android.view.EnterTokenActivity;
import br.com.jalvalor.icpm.android.view.HomeActivity;
import br.com.jalvalor.icpm.android.view.InformationActivity;
import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.body.AckResponseBody;
import br.com.jalvalor.icpm.messages.entities.body.FaultResponseBody;
import br.com.jalvalor.icpm.messages.entities.body.TemplateRequestBody;
import br.com.jalvalor.icpm.messages.entities.body.basic.DataType;
import br.com.jalvalor.icpm.messages.factories.FaultResponseMessageFactory;
import br.com.jalvalor.icpm.messages.factories.SignatureRequestMessageFactory;
import br.com.jalvalor.icpm.mobile.cdi.CDI;
import br.com.jalvalor.icpm.mobile.config.ConfigOption;
import br.com.jalvalor.icpm.mobile.interfaces.ConfigService;

import esec.util.NormalTokenUtil;
import esec.util.ResourceBundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Registration and polling end to end: the app's screens, flows, store, codec and network against
 * the stand-in MCC (stubs/standin) on 127.0.0.1. Each test starts from Home, on a device that
 * holds its own device key, made by CryptoService as the program makes it, which the stand-in
 * knows.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationAndPollingTest {

    /**
     * The rule's device keeps the screen on top in device.screen, which click and await move
     * forward, and the MCC in device.mcc, which every helper reads.
     */
    @Rule
    public final Device device = new Device();

    /** The message of the information screen shown for token; its OK leads back to the screen of back. */
    private String refused(String token, Class<?> back) throws InterruptedException {
        // Precondition: the screen on top has the token field. The refusal appears asynchronously,
        // so the message is read only after await sees InformationActivity.
        device.type(R.id.enter_token_input, token);
        device.click(R.id.button_ok);
        device.await(() -> device.screen instanceof InformationActivity);
        String message = ((TextView) device.screen.findViewById(R.id.info_message)).getText().toString();
        device.click(R.id.button_ok);
        // The OK must land on back. That tells a refusal by the app itself (back to the token
        // screen) apart from one by the MCC (back to the alias screen), as
        // registrationThroughTheScreens expects.
        assertEquals(back, device.screen.getClass());
        return message;
    }

    /** A token that passes the app's own check and isn't the one the stand-in mailed. */
    private static String wrongToken(String token) {
        // Starts equal to token so the loop runs at least once; it repeats only if the generator
        // happens to return the token the MCC issued.
        String wrong = token;
        while (wrong.equals(token)) {
            wrong = NormalTokenUtil.toString(NormalTokenUtil.generate());
        }
        return wrong;
    }

    @Test
    public void registrationThroughTheScreens() throws Exception {
        device.enterAlias();
        String token = device.mcc.token(Device.ALIAS);
        char last = token.charAt(token.length() - 1);
        // Adds one to the last digit modulo 10, so a token ending in 9 ends in 0; only that
        // character changes, and the app's own check then rejects it with invalid_token.
        String changed = token.substring(0, token.length() - 1) + (char) ('0' + (last - '0' + 1) % 10);
        // An empty token is refused by the app with its own message and leaves the token screen on
        // top.
        assertEquals(ResourceBundle.get("enter_token_error.message.empty_token"), refused("", EnterTokenActivity.class));
        assertEquals(ResourceBundle.get("enter_token_error.message.invalid_token"), refused(changed, EnterTokenActivity.class));
        // The MCC refuses a well-formed wrong token; the flow goes back to the alias, which asks again.
        assertEquals(ResourceBundle.get("enter_token_error.message.wrong_token"), refused(wrongToken(token), EnterAliasActivity.class));
        // After the MCC's refusal the alias screen asks again, so the alias is sent anew and the
        // flow returns to the token screen.
        device.type(R.id.enter_phone_input_field, Device.ALIAS);
        device.click(R.id.button_ok);
        device.await(() -> device.screen instanceof EnterTokenActivity);

        // The token is read from the MCC again here rather than reusing token, since the alias was
        // sent a second time.
        device.enterToken(device.mcc.token(Device.ALIAS));
        // Registration shows in what the app stored: the MCC's user id for the alias, as a string,
        // and the alias itself as the phone number.
        assertEquals(String.valueOf(device.mcc.userId(Device.ALIAS)), config(ConfigOption.USER_ID));
        assertEquals(Device.ALIAS, config(ConfigOption.PHONE_NUMBER));
    }

    /** A fault queued for user reaches its screen through polling and is acked. */
    private void polls(long user) throws Exception {
        // Precondition: user's device is registered. The fault is queued on the MCC side and
        // reaches the app only when the app fetches it.
        long transactionId = device.mcc.newTransactionId();
        device.mcc.queue(user, new FaultResponseMessageFactory().getMessage(8, 0, transactionId, 0, 620, device.mcc.timeout()));
        // Both conditions are awaited together, because the screen alone doesn't show that the ack
        // has reached the MCC.
        device.await(() -> device.screen instanceof InformationActivity && !device.mcc.received(1).isEmpty());
        assertTrue(Screens.texts(device.screen).contains(ResourceBundle.get("authorize_computer_error.message.no_certificate")));
        // get(0) assumes no type-1 message reached the MCC earlier in the test; that ack must
        // carry the queued transaction id.
        assertEquals(transactionId, ((AckResponseBody) device.mcc.received(1).get(0).getBody()).getTransactionId().getLong());
    }

    @Test
    public void aRegisteredDeviceChangesItsAlias() throws Exception {
        // The stored random password is kept here to show later that the alias change replaces it.
        long user = device.register();
        String password = config(ConfigOption.RANDOM_PASSWORD);
        device.click(R.id.home_options);
        device.click(R.id.options_alias_change);
        device.type(R.id.enter_phone_input_field, "ana.souza@example.com");
        device.click(R.id.button_ok);
        device.await(() -> device.screen instanceof EnterTokenActivity);
        device.enterToken(device.mcc.token("ana.souza@example.com"));

        // The alias change keeps the same user, stores the new alias and replaces the random
        // password; polls then shows the MCC still reaches the device as that user.
        assertEquals(String.valueOf(user), config(ConfigOption.USER_ID));
        assertEquals("ana.souza@example.com", config(ConfigOption.PHONE_NUMBER));
        assertNotEquals(password, config(ConfigOption.RANDOM_PASSWORD));
        polls(user);
    }

    @Test
    public void aRefusedPasswordLeadsThroughRegistrationAgain() throws Exception {
        long user = device.register();
        // Only the stored password is overwritten, so the app's next exchange with the MCC uses a
        // value the MCC rejects.
        CDI.inject(ConfigService.class).set(ConfigOption.RANDOM_PASSWORD, "a password the MCC doesn't know");

        device.await(() -> device.screen instanceof InformationActivity);
        assertTrue(Screens.texts(device.screen).contains(ResourceBundle.get("bad_authentication.info.message")));
        device.click(R.id.button_ok);
        device.await(() -> device.screen instanceof EnterAliasActivity);
        // OK is clicked without typing, so the alias screen must already hold the registered alias
        // for the flow to reach the token screen.
        device.click(R.id.button_ok);
        device.await(() -> device.screen instanceof EnterTokenActivity);
        device.type(R.id.enter_token_input, device.mcc.token(Device.ALIAS));
        device.click(R.id.button_ok);
        device.await(() -> device.screen instanceof HomeActivity);

        // Re-registration lands on the same user id, and polling works again for it.
        assertEquals(String.valueOf(user), config(ConfigOption.USER_ID));
        polls(user);
    }

    /** A type 5 signature request with certificateId naming templateId and the given deadline. */
    private Message signatureRequest(long transactionId, int certificateId, int templateId, long timeout) {
        // The timeout is sent as a string of epoch milliseconds. The single parameter "contract "
        // plus templateId fills \x0, so template 21 "Sign \x0." shows "Sign contract 21.".
        return new SignatureRequestMessageFactory().getMessage(8, 0, transactionId, false, false, false, 0, false,
                "Bank", new byte[32], certificateId, templateId, new Object[] {"contract " + templateId}, null, null,
                new DataType(0), String.valueOf(timeout));
    }

    /** The fault of the given code that the app sent for transactionId. */
    private boolean faultSent(long transactionId, int faultCode) {
        // Scans every type-2 message received so far, casting each body to FaultResponseBody;
        // returns false when none matches both the transaction id and the fault code.
        for (Message message : device.mcc.received(2)) {
            FaultResponseBody fault = (FaultResponseBody) message.getBody();
            if (fault.getTransactionId().getLong() == transactionId && fault.getFaultCode().getValue() == faultCode) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void everyMessageOfAPollIsHandled() throws Exception {
        long user = device.register();
        int certificate = device.issueCertificate(user, "Ana Souza", "first secret").id;
        device.mcc.addTemplate(21, "Sign \\x0.");
        device.mcc.addTemplate(22, "Sign \\x0 too.");
        long fault = device.mcc.newTransactionId();
        long expired = device.mcc.newTransactionId();
        long first = device.mcc.newTransactionId();
        long second = device.mcc.newTransactionId();
        // Counts the type-1 messages before queueing, so later checks see only this poll's acks
        // and not those left from registration.
        int acks = device.mcc.received(1).size();
        // One poll brings them all.
        synchronized (device.mcc) {
            device.mcc.queue(user, new FaultResponseMessageFactory().getMessage(8, 0, fault, 0, 606, device.mcc.timeout()));
            // Has a deadline a second in the past and template 45, which the MCC was never given.
            // The test expects fault 414 for it, no template fetch and no ack.
            device.mcc.queue(user, signatureRequest(expired, certificate, 45, System.currentTimeMillis() - 1000L));
            device.mcc.queue(user, signatureRequest(first, certificate, 21, System.currentTimeMillis() + 600000L));
            device.mcc.queue(user, signatureRequest(second, certificate, 22, System.currentTimeMillis() + 600000L));
        }

        // The fault is shown first; also waiting for a new ack shows the poll was handled before
        // the screen is checked.
        device.await(() -> device.screen instanceof InformationActivity && device.mcc.received(1).size() > acks);
        assertTrue(Screens.texts(device.screen).contains(ResourceBundle.get("alert.error.found_error_x", "606")));
        device.click(R.id.button_ok);
        // The two fresh requests then come up one after the other in queued order, and each is
        // cancelled.
        for (String text : new String[] {"Sign contract 21.", "Sign contract 22 too."}) {
            device.await(() -> device.screen instanceof DocumentActivity
                    && text.equals(((TextView) device.screen.findViewById(R.id.document_text)).getText().toString()));
            device.click(R.id.button_cancel);
        }
        // The faults for the cancels are awaited rather than checked at once, because they may
        // arrive after the screens change.
        device.await(() -> faultSent(first, 400) && faultSent(second, 400));
        assertTrue(faultSent(expired, 414));
        // Exactly two type-7 messages, for templates 21 and 22 in that order; the expired request
        // asked for none.
        assertEquals(2, device.mcc.received(7).size());
        assertEquals(21, ((TemplateRequestBody) device.mcc.received(7).get(0).getBody()).getTemplateId().getValue());
        assertEquals(22, ((TemplateRequestBody) device.mcc.received(7).get(1).getBody()).getTemplateId().getValue());
        // Acked: the fault and both fresh requests, not the expired one.
        List<Long> acked = new ArrayList<Long>();
        // Takes only the acks after the baseline count; the expected list follows the order in
        // which the messages were queued.
        for (Message ack : device.mcc.received(1).subList(acks, device.mcc.received(1).size())) {
            acked.add(((AckResponseBody) ack.getBody()).getTransactionId().getLong());
        }
        assertEquals(Arrays.asList(fault, first, second), acked);
    }
}
