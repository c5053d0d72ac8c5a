/*
 * Imports a certificate message from a code the user enters or scans. getCodeController converts
 * the code string to an int in the code field and saves the raw string. The PROCESSING_1 handler
 * then sends the code, as an auto-registration request when the user is not yet registered.
 * sendMessageListner stores a non-fault reply in response and advances to VALIDATED. There,
 * successHandler either saves the auto-registration ids or queues the encoded message. code and
 * response carry the state between these steps, and end asks the message service to process its
 * next message.
 */
package br.com.jalvalor.icpm.mobile.flow;

import br.com.jalvalor.icpm.messages.base.Body;
import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.IcpmMessage;
import br.com.jalvalor.icpm.messages.entities.body.AutoRegistrationResponseBody;
import br.com.jalvalor.icpm.messages.entities.body.PopMessageByCodeAndRegisterRequestBody;
import br.com.jalvalor.icpm.messages.entities.body.PopMessageByCodeRequestBody;
import br.com.jalvalor.icpm.messages.entities.header.MobileHeader;
import br.com.jalvalor.icpm.messages.entities.util.MessageCodec;
import br.com.jalvalor.icpm.mobile.config.ConfigOption;
import br.com.jalvalor.icpm.mobile.exceptions.NetworkException;
import br.com.jalvalor.icpm.mobile.exceptions.NetworkServerException;
import br.com.jalvalor.icpm.mobile.listeners.Controller;
import br.com.jalvalor.icpm.mobile.listeners.NetworkListener;
import br.com.jalvalor.icpm.mobile.listeners.Pausable;
import br.com.jalvalor.icpm.mobile.listeners.ResultListener;
import br.com.jalvalor.icpm.mobile.log.Log;
import br.com.jalvalor.icpm.mobile.model.InputMsgRecord;
import br.com.jalvalor.icpm.mobile.model.ProcessStatus;
import br.com.jalvalor.icpm.mobile.view.ViewAnimation;
import br.com.jalvalor.icpm.mobile.view.ViewParameters;
import br.com.jalvalor.icpm.mobile.view.ViewType;
import br.com.jalvalor.icpm.mobile.wrappers.InputMsgWrapper;

import esec.util.ResourceBundle;
import esec.util.token.LongTokenGenerator;

public class ImportCertificateFromCodeFlow extends BaseFlow {

	/**
	 * Stays 0 unless ok receives a String that converts; a non-String value leaves it unchanged
	 * and the flow still advances.
	 */
	private int code = 0;
	/**
	 * Set only by a non-fault reply; successHandler reads it.
	 */
	private Message response = null;

	private StatusHandler sendCodeMessageHandle = new StatusHandler() {
		@Override
		public void handle(ProcessStatus status, ViewAnimation anim) {
			displayWaitingScreen(FW, ResourceBundle.get("import_certificate_waiting.message.sending"), 2);

			Body body;
			int requestType;

			// Registered users send request type 38 with the int code; others send type 44, which
			// also carries registration data.
			if(isUserRegistered()){
				requestType = 38;
				body = new PopMessageByCodeRequestBody(code);
			} else {
				String authDataEncoded = getOrGenerateRandomPassword();
				// Without a password no request is built; the flow shows an error and restarts.
				if(authDataEncoded == null){
					showInformationScreen(ResourceBundle.get("register_account.error.title"), ResourceBundle.get("register_account.error.message"),
							ACTION.RESTART);
					return;
				}

				// The code is sent as its decimal string, so a code of 1234 becomes "1234".
				String token = String.valueOf(code);
				requestType = 44;
				body = new PopMessageByCodeAndRegisterRequestBody(token, platform.getValue(), null, null, authDataEncoded);
			}

			final MobileHeader header = new MobileHeader(8,
				requestType,
				0,
				0, getUserId(),
				null);

			final Message message = new IcpmMessage(header, body);
			// The reply arrives in sendMessageListner.
			communicator.send(message, 0, getSendMode(), 0, sendMessageListner);
		}
	};

	private StatusHandler successHandler = new StatusHandler() {
		@Override
		public void handle(ProcessStatus status, ViewAnimation anim) {
			int type = InputMsgWrapper.typeOf(response).getValue();

			// 49: auto-registration response
			if(type == 49){
				Log.info(this, "Saving auto-registration.");
				// An auto-registration reply stores the device id as the user id and the alias as
				// the phone number, then the status advances.
				AutoRegistrationResponseBody responseBody = (AutoRegistrationResponseBody) response.getBody();

				configService.set(ConfigOption.USER_ID, responseBody.getDeviceId().getValue());
				configService.set(ConfigOption.PHONE_NUMBER, responseBody.getDeviceAlias().getValue());

				advanceStatus();
			} else {
				Log.info(this, "Adding message to queue. type: " + type);

				// Other replies are encoded to bytes and queued for the message service; end asks
				// it to process the next message.
				MessageCodec mc = new MessageCodec();
				byte[] stream = mc.encode(response);
				messageService.addMessageToQueue(stream);

				advanceStatus();
			}
		}
	};

	private Controller getCodeController = new Controller() {
		@Override
		public void ok(final Object returnValue) {
            // The entry view is removed before the code is parsed, so both the success path and
            // the error path start from the screen below it.
            viewFactory.popView();
			final String title = ResourceBundle.get("enter_import_code.qr_error_title");
			final String text = ResourceBundle.get("enter_import_code.qr_error_message");
			final LongTokenGenerator ltg = new LongTokenGenerator();

			try {
				if (returnValue instanceof String) {
					String code_b64 = (String) returnValue;

					// toInt throws NumberFormatException for a string it cannot convert. So
					// saveQrCode runs only for a converted code, and QR_CODE otherwise keeps its
					// previous value.
					code = ltg.toInt(code_b64);
					saveQrCode(code_b64);
				}

				advanceStatus();
			} catch (final NumberFormatException nfe) {
				showInformationScreen(title, text, ACTION.END_FLOW);
			}
		}

		@Override
		public void hardBack() {
			doAction(ACTION.KILL_FLOW);
		}

		@Override
		public void cancel(Object returnValue) {
			doAction(ACTION.KILL_FLOW);
		}
	};

	private NetworkListener sendMessageListner = new NetworkListener() {
		@Override
		public void onSent() {
		}

		@Override
		public void onReceive(final Message message) {
			if (message == null) {
				onError(new NetworkException("Message received is null"));
				return;
			}

			// When verifyFaultResponse reports a fault, response and the status stay unchanged
			// here.
			if(!verifyFaultResponse(message)) {
				response = message;
				advanceStatus();
			}
		}

		@Override
		public void onError(final NetworkException ex) {
            final String title = ResourceBundle.get("alert.error");
            final String text;

            // Server fault 661 shows the wrong-subject message, any other server fault shows the
            // wrong-QR-code message, and other network errors show the not-connected message; each
            // case restarts.
            if(ex instanceof NetworkServerException){
                NetworkServerException nse = (NetworkServerException) ex;

                if(nse.getFaultCode() == 661){
                    text = ResourceBundle.get("general.error.wrong_subject");
                } else {
                    text = ResourceBundle.get("import_certificate_error.message.wrong_qrcode");
                }
            } else {
                text = ResourceBundle.get("alert.error.not_connected");
            }

			showInformationScreen(title, text, ACTION.RESTART);
		}

		@Override
		public void onSending(int attemp, boolean sms, Pausable flow) {
		}
	};

	private Controller waitingCtrl = new Controller() {
		@Override
		public void ok(Object returnValue) { }

		@Override
		public void hardBack() { }

		@Override
		public void cancel(Object returnValue) { }
	};

	@Override
	public void configure(final InputMsgWrapper wrapper, final InputMsgRecord record, final ResultListener listener) {
		// No wrapper is stored; the flow works only from the code the user supplies.
		super.init(wrapper, record, listener, 4, waitingCtrl,
				ResourceBundle.get("import_certificate.title"),
				ResourceBundle.get("command.cancel"),
				ACTION.START,
				new StatusHandlers() {
					{
						add(ProcessStatus.STARTED, new ParameterizedHandler(ACTION.INIT_SCREEN), false);
						add(ProcessStatus.PROCESSING_1, sendCodeMessageHandle, false);
						add(ProcessStatus.VALIDATED, successHandler, false);
						add(ProcessStatus.FINISHED, new ParameterizedHandler(ACTION.END_FLOW), false);
					}
				});
	}

	@Override
	public void showInitialScreen() {
		ViewParameters params = new ViewParameters(getCodeController);
		viewFactory.pushView(ViewType.ENTER_IMPORT_P12_CODE, params, FW);
	}

	@Override
	public void end() {
		super.end();
		// After the base cleanup, the message service is asked to process its next message, which
		// can be the one queued by successHandler.
		messageService.processNext(false);
	}

	private void saveQrCode(String code_b64){
		configService.set(ConfigOption.QR_CODE, code_b64);
	}
}
