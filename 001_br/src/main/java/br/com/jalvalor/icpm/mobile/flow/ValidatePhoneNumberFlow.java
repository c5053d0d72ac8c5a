/*
 * Registers the user's phone number or email alias with the server and then confirms it with a
 * token typed by the user. Each configure variant maps process statuses to handlers that push
 * entry screens. The screens' controllers validate the input and send requests through
 * communicator, and the two network listeners either advance the status or show error screens. The
 * controllers and listeners share uniqueIdentifier and token, so the identifier must be entered
 * before the token step, which builds the confirmation from it.
 */
package br.com.jalvalor.icpm.mobile.flow;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.IcpmMessage;
import br.com.jalvalor.icpm.messages.entities.body.ConfirmRegistrationRequestBody;
import br.com.jalvalor.icpm.messages.entities.body.FaultResponseBody;
import br.com.jalvalor.icpm.messages.entities.body.RegistrationRequestBody;
import br.com.jalvalor.icpm.messages.entities.body.RegistrationResponseBody;
import br.com.jalvalor.icpm.messages.entities.body.basic.ConfirmRegistrationTbs;
import br.com.jalvalor.icpm.messages.entities.body.basic.Platform;
import br.com.jalvalor.icpm.messages.entities.header.MobileHeader;
import br.com.jalvalor.icpm.mobile.cdi.CDI;
import br.com.jalvalor.icpm.mobile.config.ConfigOption;
import br.com.jalvalor.icpm.mobile.exceptions.InternalErrorException;
import br.com.jalvalor.icpm.mobile.exceptions.NetworkException;
import br.com.jalvalor.icpm.mobile.exceptions.NetworkServerException;
import br.com.jalvalor.icpm.mobile.interfaces.ServerCache;
import br.com.jalvalor.icpm.mobile.listeners.Controller;
import br.com.jalvalor.icpm.mobile.listeners.NetworkListener;
import br.com.jalvalor.icpm.mobile.listeners.Pausable;
import br.com.jalvalor.icpm.mobile.listeners.ResultListener;
import br.com.jalvalor.icpm.mobile.log.Log;
import br.com.jalvalor.icpm.mobile.model.InputMsgRecord;
import br.com.jalvalor.icpm.mobile.model.ProcessStatus;
import br.com.jalvalor.icpm.mobile.model.ServerRecord;
import br.com.jalvalor.icpm.mobile.view.ViewAnimation;
import br.com.jalvalor.icpm.mobile.view.ViewParameters;
import br.com.jalvalor.icpm.mobile.view.ViewType;
import br.com.jalvalor.icpm.mobile.wrappers.InputMsgWrapper;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import esec.util.NormalTokenUtil;
import esec.util.ResourceBundle;
import esec.util.Strings;

public class ValidatePhoneNumberFlow extends BaseFlow implements FlowWithParameters {

	/**
	 * Adds onTimeout to Controller so the token screen can open the resend-or-edit dialog.
	 */
	public interface TokenController extends Controller {
		void onTimeout();
	}

	/**
	 * Set only by the configure overload that takes params, and it also makes the alias screen
	 * prefill the stored PHONE_NUMBER.
	 */
	boolean wasStartedWithBadAuthentication = false;
	/**
	 * Phone number as typed, or email lowercased; sent in the registration request, reused in the
	 * confirmation request and the timeout dialog, and stored as PHONE_NUMBER once the token is
	 * accepted.
	 */
	private String uniqueIdentifier;
	/**
	 * Integer form of the verified token, assigned just before generateTbsAndSendMsg reads it.
	 */
	private int token;
	private ServerRecord mccRecord;
	private ServerCache serverCache = CDI.inject(ServerCache.class);

	@Override
	public void configure(InputMsgWrapper wrapper, InputMsgRecord record, ResultListener resultListener, Object params) {
		// The cast unboxes, so a null params throws NullPointerException and a non-Boolean throws
		// ClassCastException.
		wasStartedWithBadAuthentication = (Boolean) params;
		// Unlike the other configure, STARTED shows an information screen and ACCEPTING shows the
		// alias entry, so this path always asks for the email alias, whatever the platform.
		super.init(wrapper, record, resultListener, 1, waitingCtrl, ResourceBundle.get("enter_phone_waiting.title"),
				ResourceBundle.get("command.cancel"), ACTION.START, new StatusHandlers() {
					{
						add(ProcessStatus.STARTED, showInformation, false);
						add(ProcessStatus.ACCEPTING, enterAliasHandler, false);
						add(ProcessStatus.AUTHENTICATING_1, enterTokenHandler, false);
						add(ProcessStatus.FINISHED, new ParameterizedHandler(ACTION.END_FLOW), false);
					}
				});
	}

	/*
	 ************************************************************************ 
	  Action handlers:
	 ************************************************************************
	*/
	private StatusHandler showInformation = new StatusHandler() {
		@Override
		public void handle(ProcessStatus status, ViewAnimation overriddenAnimation) {
			// The first cached server record gets its URI updated, is saved, and then the cache is
			// refreshed, all before the information screen appears.
			mccRecord = serverCache.pull(0);
			updateServerUri(mccRecord);
			recordManager.save(mccRecord);
			serverCache.refresh();
			// Dismissing with ADVANCE moves on to the next status.
			showInformationScreen(ResourceBundle.get("bad_authentication.info.title"),
					ResourceBundle.get("bad_authentication.info.message"), ACTION.ADVANCE);
		}
	};

	private StatusHandler enterAliasHandler = new StatusHandler() {
		@Override
		public void handle(ProcessStatus status, ViewAnimation overriddenAnimation) {
			ViewParameters param = new ViewParameters(enterAliasCtrl);
			// After a failed authentication the field is prefilled with the identifier stored
			// earlier.
			if (wasStartedWithBadAuthentication) {
				param.setAuxText(configService.get(ConfigOption.PHONE_NUMBER));
			}
			viewFactory.pushView(ViewType.ENTER_ALIAS, param, FW);
		}
	};

	private StatusHandler enterPhoneHandler = new StatusHandler() {

		@Override
		public void handle(ProcessStatus status, ViewAnimation overriddenAnimation) {
			ViewParameters param = new ViewParameters(enterPhoneCtrl);
			viewFactory.pushView(ViewType.ENTER_PHONE, param, FW);
		}
	};

	private StatusHandler enterTokenHandler = new StatusHandler() {

		@Override
		public void handle(ProcessStatus status, ViewAnimation overriddenAnimation) {
			ViewParameters param = new ViewParameters(enterTokenCtrl).setCustomText(ResourceBundle
					.get("enter_token.message"));
			viewFactory.pushView(ViewType.ENTER_TOKEN, param, FW);
		}
	};

	/*
	 ************************************************************************ 
	  Input Controllers:
	 ************************************************************************
	*/

	private Controller enterAliasCtrl = new Controller() {

		@Override
		public void ok(Object param) {
			char[] value = (char[]) param;
			uniqueIdentifier = Strings.fromCharArray(value).toLowerCase();
			// Checks run in order: empty, then format, then system config. Each input failure
			// shows a screen with REPEAT so the user can retype.
			if (uniqueIdentifier.length() == 0) {
				showInformationScreen(ResourceBundle.get("enter_phone_error.title"),
						ResourceBundle.get("enter_phone_error.message.empty_number"), ACTION.REPEAT);
			} else if (!isValidEmail(uniqueIdentifier)) {
				showInformationScreen(ResourceBundle.get("enter_phone_error.title"),
						ResourceBundle.get("enter_phone_error.message.invalid_chars"), ACTION.REPEAT);
			} else if (needSystemConfig()) {
				loadSystemConfig();
			} else {
				Log.debug(ValidatePhoneNumberFlow.class, "Unique identifier created: " + uniqueIdentifier);
				displayWaitingScreen(FW, ResourceBundle.get("enter_phone_waiting.message"), 0);
				Message msgRequest = new IcpmMessage(new MobileHeader(8, 21, 0, 0, getUserId(), null),
						new RegistrationRequestBody(uniqueIdentifier, platform.getValue()));
				// The reply, or a failure, is delivered to sendPhoneListener.
				communicator.send(msgRequest, 0, getSendMode(), 0, sendPhoneListener);
			}

		}

		@Override
		public void cancel(Object returnData) {
			end();
		}

		@Override
		public void hardBack() {
			end();
		}

	};

	private Controller enterPhoneCtrl = new Controller() {

		@Override
		public void ok(Object param) {
			char[] value = (char[]) param;
			uniqueIdentifier = Strings.fromCharArray(value);

			// A bare "+55" prefix with no digits counts as empty.
			if (uniqueIdentifier.length() == 0 || uniqueIdentifier.equalsIgnoreCase("+55")) {
				showInformationScreen(ResourceBundle.get("enter_phone_error.title"),
						ResourceBundle.get("enter_phone_error.message.empty_number"), ACTION.REPEAT);
			} else if (!isValidPhone(uniqueIdentifier)) {
				showInformationScreen(ResourceBundle.get("enter_phone_error.title"),
						ResourceBundle.get("enter_phone_error.message.invalid_chars"), ACTION.REPEAT);
			} else if (needSystemConfig()) {
				loadSystemConfig();
			} else {
				// Drop a leading zero right after the country code
				StringBuffer fixUniqueID = new StringBuffer(uniqueIdentifier);
				// The length guard keeps charAt(3) in range. For example, "+5501199" loses index 3
				// and becomes "+551199". This assumes a three-character prefix such as "+55".
				if (fixUniqueID.length() > 3 && fixUniqueID.charAt(3) == '0') {
					fixUniqueID.deleteCharAt(3);
					uniqueIdentifier = fixUniqueID.toString();
				}
				Log.debug(ValidatePhoneNumberFlow.class, "Unique identifier created: " + uniqueIdentifier);
				displayWaitingScreen(FW, ResourceBundle.get("enter_phone_waiting.message"), 0);
				Message msgRequest = new IcpmMessage(new MobileHeader(8, 21, 0, 0, getUserId(), null),
						new RegistrationRequestBody(uniqueIdentifier, platform.getValue()));
				communicator.send(msgRequest, 0, getSendMode(), 0, sendPhoneListener);
			}

		}

		@Override
		public void cancel(Object returnData) {
			end();
		}

		@Override
		public void hardBack() {
			end();
		}

	};

	private TokenController enterTokenCtrl = new TokenController() {

		@Override
		public void ok(Object param) {
			char[] value = (char[]) param;
			String userToken = Strings.fromCharArray(value);

			// Failures use POP_SCREEN, returning to the token entry.
			if (userToken.length() == 0) {
				showInformationScreen(ResourceBundle.get("enter_token_error.title"),
						ResourceBundle.get("enter_token_error.message.empty_token"), ACTION.POP_SCREEN);
			} else if (!NormalTokenUtil.verify(userToken)) {
				showInformationScreen(ResourceBundle.get("enter_token_error.title"),
						ResourceBundle.get("enter_token_error.message.invalid_token"), ACTION.POP_SCREEN);
			} else {
				// Unlike the identifier controllers, loading system config here does not stop the
				// request from being sent.
				if (needSystemConfig()) {
					loadSystemConfig();
				}
				// Parsed only after verify has accepted the string.
				token = NormalTokenUtil.toInt(userToken);
				displayWaitingScreen(FW, ResourceBundle.get("enter_phone_waiting.message"), 0);
				generateTbsAndSendMsg();
			}
		}

		public void generateTbsAndSendMsg() {

			// The password is stored and then read back, and the read-back value goes into the
			// TBS, so the request carries what was persisted. If nothing was stored, the flow
			// restarts with an error and nothing is sent.
			String generatedPassword = crypto.generateRandomPassword();

			configService.set(ConfigOption.RANDOM_PASSWORD, generatedPassword);

			String savedPassword = configService.get(ConfigOption.RANDOM_PASSWORD);
			if (savedPassword != null && !savedPassword.isEmpty()) {
				Log.debug(this, "Password generated.");
			} else {
				showInformationScreen(ResourceBundle.get("register_account.error.title"),
						ResourceBundle.get("register_account.error.message"), ACTION.RESTART);
				return;
			}

			Message requestMsg;
			// The token and password are UPER-encoded and the raw bytes are placed in the
			// confirmation body.
			ConfirmRegistrationTbs tbs = new ConfirmRegistrationTbs(token, savedPassword);
			UperOutputStream out = new UperOutputStream();
			tbs.encode(out);
			byte[] tbsBytes = out.toByteArray();

			int timeout = 0;
			requestMsg = new IcpmMessage(new MobileHeader(8, 23, 0, 0, getUserId(), null),
					new ConfirmRegistrationRequestBody(platform.getValue(), uniqueIdentifier, "0".getBytes(), tbsBytes));
			// The reply goes to sendTokenListener.
			communicator.send(requestMsg, timeout, getSendMode(), 0, sendTokenListener);
		}

		@Override
		public void cancel(Object returnData) {
			// Cancel and hard back both step back one status instead of ending the flow.
			backStatus();
		}

		@Override
		public void hardBack() {
			cancel(null);
		}

		@Override
		public void onTimeout() {
			// The dialog text gets the identifier substituted for "{0}". OK resends the
			// registration and cancel returns to editing.
			ViewParameters param = new ViewParameters(timeoutController);
			param.setTitleText(ResourceBundle.get("import_certificate_wizard.validation_code.dialog_title"));
			String message = Strings.replace(
					ResourceBundle.get("import_certificate_wizard.validation_code.dialog_text"), "{0}",
					uniqueIdentifier);
			param.setCustomText(message);
			param.setOkText(ResourceBundle.get("import_certificate_wizard.validation_code.dialog_resend_button"));
			param.setCancelText(ResourceBundle.get("import_certificate_wizard.validation_code.dialog_edit_button"));
			viewFactory.pushView(ViewType.QUESTION_SCREEN, param, null);
		}
	};

	private Controller timeoutController = new Controller() {

		@Override
		public void ok(Object returnValue) {
			// Replays the stored identifier through the alias controller, which reruns its
			// validation and request, then steps back one status.
			enterAliasCtrl.ok(uniqueIdentifier.toCharArray());
			backStatus();
		}

		@Override
		public void cancel(Object returnData) {
			backStatus();
		}

		@Override
		public void hardBack() {
			backStatus();
		}
	};

	private Controller waitingCtrl = new Controller() {

		@Override
		public void cancel(Object returnData) {
			// Cancelling the waiting screen steps back one status.
			backStatus();
		}

		@Override
		public void ok(Object value) {
			// not used
		}

		@Override
		public void hardBack() {
			cancel(null);
		}
	};

	/*
	 ************************************************************************ 
	  Messages Listeners:
	 ************************************************************************
	*/

	private NetworkListener sendPhoneListener = new NetworkListener() {

		@Override
		public void onSending(int pendingQueue, boolean isTime, Pausable pausable) {
			// not used
		}

		@Override
		public void onSent() {
			// not used
		}

		@Override
		public void onReceive(Message message) {
			// A header type value of 2 is handled as a fault, and its body is cast to
			// FaultResponseBody. Any other reply, including null, advances the status.
			if (message != null && message.getHeader() != null && message.getHeader().getType().getValue() == 2) {
				FaultResponseBody body = (FaultResponseBody) message.getBody();
				int faultCode = body.getFaultCode().getValue();
				handleFaultCode(null, faultCode);
			} else {
				advanceStatus();
			}
		}

		@Override
		public void onError(NetworkException e) {
			// Only server exceptions carry a fault code; any other network error is shown as not
			// connected.
			if (e instanceof NetworkServerException) {
				NetworkServerException serverException = (NetworkServerException) e;
				int faultCode = serverException.getFaultCode();
				handleFaultCode(e, faultCode);
			} else {
				showInformationScreen(ResourceBundle.get("alert.error"), ResourceBundle.get("alert.error.not_connected"),
						ACTION.POP_SCREEN);
			}
		}

		private void handleFaultCode(Exception e, int faultCode) {
			// Code 503 shows the duplicated-alias texts but still uses ADVANCE, so the token step
			// follows. Code 502 pops back to entry. Any other code offers REPEAT or BACK.
			if (faultCode == 503) {
				showInformationScreen(ResourceBundle.get("enter_alias.duplicated"),
						ResourceBundle.get("enter_alias.duplicated.message"), ACTION.ADVANCE);
			} else if (faultCode == 502) {
				showInformationScreen(ResourceBundle.get("enter_phone_error.title"),
						ResourceBundle.get("enter_phone_error_message.mail"), ACTION.POP_SCREEN);
			} else {
				showFailedScreen(ResourceBundle.get("enter_phone_error.title"),
						ResourceBundle.get("alert.error.server_error"), e, ACTION.REPEAT, ACTION.BACK);
			}
		}

	};

	private NetworkListener sendTokenListener = new NetworkListener() {

		@Override
		public void onSending(int pendingQueue, boolean isTime, Pausable pausable) {
			// not used
		}

		@Override
		public void onSent() {
			// not used
		}

		@Override
		public void onReceive(Message message) {
			// Any exception here, such as a wrong body type or a bad user id from saveUserId, ends
			// in the unknown-error screen. PHONE_NUMBER is stored before the body is read, so it
			// stays set even when a later step throws.
			try {

				if (Log.isTraceEnabled()) {
					Log.trace(this, "After send token to server the mobile receive " + message);
				}

				configService.set(ConfigOption.PHONE_NUMBER, uniqueIdentifier);

				RegistrationResponseBody bodyRequest = (RegistrationResponseBody) message.getBody();
				saveUserId(bodyRequest.getUserId().getValue());

				advanceStatus();

			} catch (Exception e) {
				Log.error(this, "Unknown error", e);
				showInformationScreen(ResourceBundle.get("alert.error"),
						ResourceBundle.get("alert.error.unknown_error"), ACTION.BACK);
			}
		}

		@Override
		public void onError(NetworkException e) {
			Log.debug(this, "Error on sending token.", e);
			String message;
			// If the cause is an InternalErrorException, its text is inserted into the message.
			// Otherwise the failure is reported as a wrong token.
			if (e != null && e.getCause() != null && e.getCause() instanceof InternalErrorException) {
				message = ResourceBundle.get("internal_error.message.unknown",
						((InternalErrorException) e.getCause()).getText());
			} else {
				message = ResourceBundle.get("enter_token_error.message.wrong_token");
			}
			showInformationScreen(ResourceBundle.get("enter_token_error.title"), message, ACTION.BACK);
		}
	};

	/*
	 ************************************************************************ 
	  Processing Methods:
	 ************************************************************************
	*/

	@Override
	public void configure(InputMsgWrapper wrapper, InputMsgRecord record, ResultListener resultListener) {
		// This local platform is captured by the StatusHandlers initializer to pick the STARTED
		// screen. No ACCEPTING handler is registered here, so showInformation goes unused in this
		// variant.
		Platform platform = CDI.inject(Platform.class);
		super.init(wrapper, record, resultListener, 1, waitingCtrl, ResourceBundle.get("enter_phone_waiting.title"),
				ResourceBundle.get("command.cancel"), ACTION.START, new StatusHandlers() {
					{
						if (platform.isIdentifiedByEmail()) {
							add(ProcessStatus.STARTED, enterAliasHandler, false);
						} else {
							add(ProcessStatus.STARTED, enterPhoneHandler, false);
						}
						add(ProcessStatus.AUTHENTICATING_1, enterTokenHandler, false);
						add(ProcessStatus.FINISHED, new ParameterizedHandler(ACTION.END_FLOW), false);
					}
				});
	}

	@Override
	public void showInitialScreen() {
		// Enters the flow at STARTED, going forward.
		handleStatus(ProcessStatus.STARTED, FW);
	}

	private void saveUserId(String userId) {
		Log.debug(this, "Saving user id '" + userId + "'");
		// Non-numeric ids throw NumberFormatException and negative ids throw
		// IllegalStateException; sendTokenListener catches both. The original string, not the
		// parsed long, is stored.
		long id = Long.parseLong(userId);
		if (id < 0) {
			throw new IllegalStateException("The userId is invalid. userId = '" + userId + "'.");
		}
		configService.set(ConfigOption.USER_ID, userId);
	}

	/**
	 * Accepts only ASCII digits and '+', with at most one '+', placed first. "+5511" passes, while
	 * "55+11" and "++55" fail because lastIndexOf('+') is 1 or more. An empty string returns true,
	 * but both callers reject empty input first.
	 */
	private static boolean isValidPhone(String phoneNum) {
		boolean valid = true;
		for (int i = 0; i < phoneNum.length(); i++) {
			char character = phoneNum.charAt(i);
			if (!isDigit(character) && character != '+') {
				return false;
			}
		}
		// A '+' may only sit at index 0.
		if (phoneNum.lastIndexOf('+') >= 1) {
			return false;
		}
		return valid;
	}

	private static boolean isValidEmail(String string) {
		for (int i = 0; i < string.length(); i++) {
			char character = string.charAt(i);
			if (isLetter(character) || isDigit(character) || isOneOf(character, ".-_+@")) {
				continue;
			}
			return false;
		}

		int at = string.indexOf('@');
		int lastAt = string.lastIndexOf('@');
		int dot = string.lastIndexOf('.');

		return at > 0 && at == lastAt && at < dot - 1 && dot < string.length() - 1;
	}

	/**
	 * ASCII letters only, so accented characters fail isValidEmail.
	 */
	private static boolean isLetter(char c) {
		return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
	}

	private static boolean isDigit(char c) {
		return c >= '0' && c <= '9';
	}

	/**
	 * Linear scan; true as soon as c matches any character of src.
	 */
	private static boolean isOneOf(char c, String src) {
		for (int i = 0; i < src.length(); i++) {
			if (c == src.charAt(i)) {
				return true;
			}
		}
		return false;
	}

}
