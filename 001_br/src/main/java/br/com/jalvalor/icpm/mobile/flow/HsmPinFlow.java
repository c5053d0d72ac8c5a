/*
 * Shows a document and, once the user accepts it, asks for a PIN and sends it to the server in an
 * HSM PIN response. showInitialScreen first checks that the template named by the request is
 * stored locally. If not, it shows a loading screen and downloads it, and downloadTemplateListener
 * stores the template and repeats the current step. Accepting the document advances to
 * AUTHENTICATING_1, which shows a password entry handled by pinCtrl; rejecting it sends a
 * user-cancel fault and kills the flow. The PIN is sent asynchronously, and the FINISHED handler
 * shows a success screen before killing the flow.
 */
package br.com.jalvalor.icpm.mobile.flow;

import br.com.jalvalor.icpm.messages.base.Body;
import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.IcpmMessage;
import br.com.jalvalor.icpm.messages.entities.body.HsmPinResponseBody;
import br.com.jalvalor.icpm.messages.entities.body.TemplateRequestBody;
import br.com.jalvalor.icpm.messages.entities.body.TemplateResponseBody;
import br.com.jalvalor.icpm.messages.entities.header.MobileHeader;
import br.com.jalvalor.icpm.mobile.communication.FaultCodeDispatcher;
import br.com.jalvalor.icpm.mobile.exceptions.NetworkException;
import br.com.jalvalor.icpm.mobile.exceptions.RecordException;
import br.com.jalvalor.icpm.mobile.listeners.Controller;
import br.com.jalvalor.icpm.mobile.listeners.NetworkListener;
import br.com.jalvalor.icpm.mobile.listeners.Pausable;
import br.com.jalvalor.icpm.mobile.listeners.ResultListener;
import br.com.jalvalor.icpm.mobile.log.Log;
import br.com.jalvalor.icpm.mobile.model.InputMsgRecord;
import br.com.jalvalor.icpm.mobile.model.ProcessStatus;
import br.com.jalvalor.icpm.mobile.model.TemplateRecord;
import br.com.jalvalor.icpm.mobile.view.ViewAnimation;
import br.com.jalvalor.icpm.mobile.view.ViewParameters;
import br.com.jalvalor.icpm.mobile.view.ViewType;
import br.com.jalvalor.icpm.mobile.wrappers.HsmPinRequestMsgWrapper;
import br.com.jalvalor.icpm.mobile.wrappers.InputMsgWrapper;

import esec.util.ResourceBundle;
import esec.util.Strings;

public class HsmPinFlow extends BaseFlow {
	/**
	 * Set by configure and read by every step for the transaction, server and template ids.
	 */
	private HsmPinRequestMsgWrapper wrapper;

	private StatusHandler authenticating = new StatusHandler() {
		@Override
		public void handle(ProcessStatus status, ViewAnimation anim) {
            // pinCtrl receives the entered characters.
            ViewParameters params = new ViewParameters(pinCtrl);
            params.setCustomText(ResourceBundle.get("hsm_pin.message"));
            viewFactory.pushView(ViewType.ENTER_PASSWORD, params, anim);
		}
	};

	private StatusHandler successHandler = new StatusHandler() {
		@Override
		public void handle(ProcessStatus status, ViewAnimation anim) {
			showInformationScreen(ResourceBundle.get("hsm_pin.title"),
				ResourceBundle.get("hsm_pin.sucess.message"),
				ACTION.KILL_FLOW);
		}
	};

	private Controller acceptDocumentCtrl = new Controller() {
		// Starts true and is cleared by ok or cancel, so a back press after either has no effect
		// and cannot send a second user-cancel fault.
		boolean isHardBack = true;

		@Override
		public void ok(final Object returnValue) {
			isHardBack = false;
			advanceStatus();
		}

		@Override
		public void cancel(final Object returnValue) {
			isHardBack = false;

			// The server is told the user declined before the flow is killed.
			FaultCodeDispatcher.dispatchUserCancelFault(communicator, getUserId(), wrapper, wrapper.getServerId());
			doAction(ACTION.KILL_FLOW);
		}

		@Override
		public void hardBack() {
			if (isHardBack)
				cancel(null);
		}
	};

	/**
	 * Controller for the template loading screen. Its only button is labeled Cancel, so ok, cancel
	 * and back all ask for confirmation, offering KILL_FLOW or WAIT_SCREEN.
	 */
	private Controller downloadTemplateCtrl = new Controller() {
		@Override
		public void cancel(Object returnValue) {
			showConfirmScreen(
				ResourceBundle.get("alert.ask"),
				ResourceBundle.get("alert.ask.cancel_process"),
				ACTION.KILL_FLOW,
				ACTION.WAIT_SCREEN
			);
		}

		@Override
		public void ok(Object returnValue) {
			cancel(null);
		}

		@Override
		public void hardBack() {
			cancel(null);
		}
	};

    private Controller pinCtrl = new Controller() {
		@Override
		public void ok(final Object returnValue) {
			// The password view returns a char array; it is converted to a String for the length
			// check and the response body.
			final String userCode = Strings.fromCharArray((char[]) returnValue);

			// An empty entry shows an error and restarts instead of sending.
			if (userCode.length() == 0) {
                showInformationScreen(ResourceBundle.get("alert.error"),
                        ResourceBundle.get("cipher.pk.screen.empty.passwords.error"),
                        ACTION.RESTART);

				return;
			}

            // When system configuration is needed it is loaded and this entry is dropped; nothing
            // is sent this time.
            if (needSystemConfig()) {
                loadSystemConfig();
                return;
            }

			displayWaitingScreen(FW, ResourceBundle.get("hsm_pin.waiting.message"), 0);
			// The header carries the transaction id taken from the request.
			final MobileHeader header = new MobileHeader(8,
				43,
				0,
				wrapper.getTransactionId(),
				getUserId(),
                null);

			final HsmPinResponseBody body = new HsmPinResponseBody(userCode);
			final Message message = new IcpmMessage(header, body);

			// Sent asynchronously; the listener is built to advance on success and pairs fault
			// code 501 with the wrong-code message.
			communicator.sendAsync(message, wrapper.getServerId(), getSendMode(), 0,
				new ParameterizedNetworkListener(
					ACTION.ADVANCE,
					new int[] {
						501
					},
					new String[] {
						ResourceBundle.get("authorize_computer_error.message.wrong_code")
					}
				)
			);
		}

		@Override
		public void cancel(final Object returnValue) {
			// Cancelling the PIN entry restarts the flow instead of ending it.
			doAction(ACTION.RESTART);
		}

		@Override
		public void hardBack() {
			cancel(null);
		}
	};

	/**
	 * Waiting-screen controller that ignores every button and back press.
	 */
	private Controller waitingCtrl = new Controller() {
		@Override
		public void ok(Object returnValue) { }

		@Override
		public void hardBack() { }

		@Override
		public void cancel(Object returnValue) { }
	};

	private NetworkListener downloadTemplateListener = new NetworkListener() {

		@Override
		public void onSent() {
		}

		@Override
		public void onReceive(Message msgReceived) {
			try {
				final TemplateRecord template = new TemplateRecord();
				// Both the template number and the body come from the response body cast to
				// TemplateResponseBody.
				template.setNumber(((TemplateResponseBody) msgReceived.getBody()).getTemplate().getTemplateId().getValue());
				template.setBody(((TemplateResponseBody) msgReceived.getBody()).getTemplate().getBody().getString());
				Log.debug(this, "Template " + template.getNumber() + " received. " + template.getBody(), null);
				recordManager.save(template);
				// After saving, the current step runs again, now with the template stored locally.
				repeatStatus();
			} catch (final Exception e) {
				// Any failure here, including a wrong body type or a missing field, goes to
				// onError with a null exception.
				onError(null);
			}
		}

		@Override
		public void onError(NetworkException exceptions) {
			// Offers to repeat the download or to end the flow.
			showFailedScreen(ResourceBundle.get("alert.error"), ResourceBundle.get("sign_document_error.message.complex_not_downloaded"), exceptions, ACTION.REPEAT, ACTION.END_FLOW);
		}

		@Override
		public void onSending(int attemp, boolean sms, Pausable flow) {
		}
	};

	@Override
	public void configure(final InputMsgWrapper wrapper, final InputMsgRecord record, final ResultListener listener) {
		// Only three statuses have handlers; there is no processing step, because the PIN is sent
		// straight from pinCtrl.
		super.init(wrapper, record, listener, 0, waitingCtrl,
			ResourceBundle.get("hsm_pin.title"),
			ResourceBundle.get("command.cancel"),
			ACTION.START,
			new StatusHandlers() {
				{
					add(ProcessStatus.STARTED, new ParameterizedHandler(ACTION.INIT_SCREEN), false);
					add(ProcessStatus.AUTHENTICATING_1, authenticating, false);
					add(ProcessStatus.FINISHED, successHandler, false);
				}
			});
		this.wrapper = (HsmPinRequestMsgWrapper) wrapper;
	}

	@Override
	public void showInitialScreen() {
		// Any exception while starting, whether from the template check or from building the
		// document, sends an internal-error fault to the server, is logged, and ends with an
		// information screen that kills the flow.
		try {
			if (needTemplate(wrapper.getTemplateId())) {
				downloadTemplate(wrapper.getTemplateId());
			} else {
				final ViewParameters params = new ViewParameters(acceptDocumentCtrl);
				params.setCustomText(wrapper.getApName());
				params.setParameterObject(wrapper.getDocument(recordManager));
				viewFactory.pushView(ViewType.DOCUMENT_VIEWER, params, FW);
			}
		} catch (final Exception e) {
			FaultCodeDispatcher.dispatchInternalErrorFault(communicator, getUserId(), wrapper.getServerId());
			Log.error(this, "Error starting the HSM PIN flow", e);
			showInformationScreen("Error", "Internal error, update your application or report a bug.", ACTION.KILL_FLOW);
		}
	}

	/**
	 * Counts stored templates with this number: a count of 0 returns true and any other count
	 * false. A RecordException from the query also returns true, so a failed lookup leads to a
	 * download rather than an error.
	 */
	private boolean needTemplate(final short templateId) {
		boolean needed = true;

		try {
			final int templateResult = this.recordManager.query(TemplateRecord.class).where(TemplateRecord.NUMBER).eq(templateId).count();

			if (templateResult != 0)
				needed = false;
		} catch (final RecordException e) {
			needed = true;
		}

		return needed;
	}

	private void downloadTemplate(final short templateId) {
		final ViewParameters params = new ViewParameters(downloadTemplateCtrl).
			setTitleText(ResourceBundle.get("alert.wait.loading")).
			setCustomText(ResourceBundle.get("sign_document_waiting.message.downloading_template")).
			setOkText(ResourceBundle.get("command.cancel"));
		viewFactory.pushView(ViewType.INFORMATION_SCREEN, params, FW);

		// Unlike the PIN header, this one carries the template id in the slot where the
		// transaction id goes.
		final MobileHeader header = new MobileHeader(8,
			7,
			0,
			wrapper.getTemplateId(),
			getUserId(), null);

		final Body body = new TemplateRequestBody(wrapper.getTemplateId());
		final Message message = new IcpmMessage(header, body);

		// Passes 0 where other sends pass a server id, and uses getAuthMode() instead of 0; the
		// reply arrives in downloadTemplateListener.
		communicator.send(message, 0, getSendMode(), getAuthMode(), downloadTemplateListener);
	}
}
