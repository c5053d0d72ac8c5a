/*
 * Resumes a pending generate-and-register: the user enters a PIN, a key and CSR are generated if
 * the stored key record has none, and the CSR is sent for registration. configure maps STARTED,
 * IDENTIFYING, PROCESSING_1, SENDING_RESULT, FINISHING and FINISHED to their handlers.
 * enterPinCtrl sets the pin field that createResponseMessage later reads, and
 * handleResponseMessage saves the returned device id and alias in the configuration.
 */
package br.com.jalvalor.icpm.mobile.flow;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.IcpmMessage;
import br.com.jalvalor.icpm.messages.entities.body.AutoRegistrationResponseBody;
import br.com.jalvalor.icpm.messages.entities.body.GenerateAndRegisterRequestBody;
import br.com.jalvalor.icpm.messages.entities.header.MobileHeader;
import br.com.jalvalor.icpm.mobile.config.ConfigOption;
import br.com.jalvalor.icpm.mobile.listeners.Controller;
import br.com.jalvalor.icpm.mobile.listeners.ResultListener;
import br.com.jalvalor.icpm.mobile.model.InputMsgRecord;
import br.com.jalvalor.icpm.mobile.model.ProcessStatus;
import br.com.jalvalor.icpm.mobile.wrappers.InputMsgWrapper;
import br.com.jalvalor.icpm.mobile.wrappers.PendingGenerateAndRegisterMsgWrapper;

import esec.util.LongTokenUtil;
import esec.util.ResourceBundle;
import esec.util.Strings;

public class PendingGenerateAndRegisterFlow extends BaseGenerationFlow {	
	
	private Controller enterPinCtrl = new Controller() {
		@Override
		public void ok(Object returnValue) {
			String pinValue = Strings.fromCharArray((char[])returnValue);
			
			// Only lengths 7 and 11 are accepted: "1234567" passes, while "12345678" (length 8)
			// shows the wrong-PIN message and repeats entry.
			if (pinValue.isEmpty()) {
				showInformationScreen(ResourceBundle.get("enter_pin_error.title"), ResourceBundle.get("enter_pin_error.message.empty_pin"), ACTION.REPEAT);
			} else if (pinValue.length() != 7 && pinValue.length() != 11) {
				showInformationScreen(ResourceBundle.get("enter_pin_error.title"), ResourceBundle.get("enter_pin_error.message.wrong_pin"), ACTION.REPEAT);
			} else {
				pin = LongTokenUtil.toInt(pinValue);
				
				// Without a CSR the status advances normally; with one already stored it jumps to
				// SENDING_RESULT, skipping the generation step.
				if (getKeyRecord().getCsr() == null) {
					advanceStatus();
				} else {
					advanceStatusTo(ProcessStatus.SENDING_RESULT);
				}
			}
		}
		
		@Override
		public void cancel(Object returnValue) {
			backStatus();
		}
		
		@Override
		public void hardBack() {
			cancel(null);
		}
	};
	
	@Override
	public void configure(InputMsgWrapper wrapper, InputMsgRecord msgRecord, ResultListener resultListener) {
		StatusHandlers handlers = new StatusHandlers();
		
		handlers.add(ProcessStatus.STARTED, new ParameterizedHandler(ACTION.INIT_SCREEN), true);
		handlers.add(ProcessStatus.IDENTIFYING, getEnterPinHandler(enterPinCtrl), true);
		handlers.add(ProcessStatus.PROCESSING_1, generateKeyHandler, true);
		handlers.add(ProcessStatus.SENDING_RESULT, sendCsrHandler, true);
		handlers.add(ProcessStatus.FINISHING, successHandler, false);
		handlers.add(ProcessStatus.FINISHED, new ParameterizedHandler(ACTION.KILL_FLOW), false);
		
		init(wrapper, msgRecord, resultListener, 4, waitingCtrl, ResourceBundle.get("generate_certificate_waiting.title"), ResourceBundle.get("command.pause"), ACTION.START, handlers);
		// The cast requires the incoming wrapper to be a PendingGenerateAndRegisterMsgWrapper; any
		// other type throws ClassCastException.
		this.wrapper = (PendingGenerateAndRegisterMsgWrapper) wrapper;
	}
	
	@Override
	protected Message createResponseMessage() {
		String randomPassword = configService.get(ConfigOption.RANDOM_PASSWORD);
		String oldDeviceAlias = getOldDeviceAlias();
		byte[] csr = getKeyRecord().getCsr();
		
		// The header carries the wrapper's transaction id. The body sends the PIN as a decimal
		// string together with the stored CSR, the platform, the old alias and the random
		// password.
		return new IcpmMessage(new MobileHeader(8, 
				47, 0, wrapper.getTransactionId(), getUserId(), null), 
				new GenerateAndRegisterRequestBody(String.valueOf(pin), csr, platform.getValue(), null, oldDeviceAlias, randomPassword));
	}
	
	@Override
	protected void handleResponseMessage(Message messageToTreat) {
		// A null response leaves the configuration unchanged.
		if (messageToTreat != null) {
			AutoRegistrationResponseBody responseBody = (AutoRegistrationResponseBody)messageToTreat.getBody();
			String userId = responseBody.getDeviceId().getValue();
			String alias = responseBody.getDeviceAlias().getValue();
			
			configService.set(ConfigOption.USER_ID, userId);
			// The same alias is stored both as the phone number and as the old device alias.
			configService.set(ConfigOption.PHONE_NUMBER, alias);
			configService.set(ConfigOption.OLD_DEVICE_ALIAS, alias);
		}
	}
	
}
