/*
 * Changes the stored password through a status-driven flow. configure registers handlers for
 * STARTED, ACCEPTING, FINISHING and FINISHED, showInitialScreen enters STARTED, and the callbacks
 * move on by calling advanceStatus. STARTED checks that a password exists and opens the
 * choose-password screen. Its controller validates the entry and advances to ACCEPTING, which runs
 * encrypter.changePassword behind a cancellable waiting screen, and the result listener advances
 * to FINISHING on success. The field ret carries the user's choice between these steps.
 */
package br.com.jalvalor.icpm.mobile.flow;

import br.com.jalvalor.icpm.mobile.listeners.Controller;
import br.com.jalvalor.icpm.mobile.listeners.ResultListener;
import br.com.jalvalor.icpm.mobile.model.InputMsgRecord;
import br.com.jalvalor.icpm.mobile.model.ProcessStatus;
import br.com.jalvalor.icpm.mobile.view.ChoosePasswordReturn;
import br.com.jalvalor.icpm.mobile.view.ViewAnimation;
import br.com.jalvalor.icpm.mobile.view.ViewParameters;
import br.com.jalvalor.icpm.mobile.view.ViewType;
import br.com.jalvalor.icpm.mobile.wrappers.InputMsgWrapper;

import esec.util.Arrays;
import esec.util.ResourceBundle;

public class ChangePasswordFlow extends BaseFlow {

	/**
	 * Set by choosePassCtrl.ok and read by acceptHandler, successHandler and
	 * changePasswordListener.onFailed, so it must be non-null before ACCEPTING runs; the failure
	 * paths clear it and set it to null.
	 */
	private ChoosePasswordReturn ret;

	private StatusHandler choosePassHandler = new StatusHandler() {

		@Override
		public void handle(ProcessStatus status, ViewAnimation anim) {
			// Without a stored password there is nothing to change, so the flow shows an
			// information screen and ends.
			if (!encrypter.hasPassword()) {
				showInformationScreen(ResourceBundle
						.get("change_password.title"),
						ResourceBundle
								.get("change_password_error.message.no_pass"),
						ACTION.KILL_FLOW);
			} else if (needPasswordFromSoftware()) {
				// When needPasswordFromSoftware is true, loadPasswordFromSoftwareAction runs
				// instead of the choose-password screen, with KILL_FLOW passed as its action.
				loadPasswordFromSoftwareAction(ACTION.KILL_FLOW);
			} else {
				ViewParameters params = new ViewParameters(choosePassCtrl)
						.setParameterObject(new Boolean(true));
				// choosePassCtrl receives the user's answer from this screen.
				viewFactory.pushView(ViewType.CHOOSE_PASSWORD, params, FW);
			}

		}
	};

	private StatusHandler acceptHandler = new StatusHandler() {

		@Override
		public void handle(ProcessStatus status, ViewAnimation anim) {
			// This repeats the minimum length of 8 that choosePassCtrl.ok already checked; for
			// example, a 7-character password lands here. Both password copies are wiped and ret
			// is dropped before the failure screen offers RESTART or KILL_FLOW.
			if (ret.password.length < 8) {
				clearPassword();
				ret.clearPassword();
				ret = null;
				showFailedScreen(
						ResourceBundle.get("alert.error"),
						ResourceBundle
								.get("change_password_error.message.password_size"),
						new IllegalStateException(
								"The password and confirmation is not equals!"),
						ACTION.RESTART, ACTION.KILL_FLOW);
			}

			else if (Arrays.equals(getPassword(false), ret.password)
					&& !Arrays.equals(ret.password, ret.confirmation)) {
				clearPassword();
				ret.clearPassword();
				ret = null;
				showFailedScreen(
						ResourceBundle.get("alert.error"),
						ResourceBundle
								.get("change_password_error.message.confirmation_wrong"),
						new IllegalStateException(
								"The password and confirmation is not equals!"),
						ACTION.RESTART, ACTION.KILL_FLOW);
			} else {
				// The waiting screen uses the waitingCtrl, title and cancel text given to init in
				// configure, so the user can interrupt the change while it runs.
				displayWaitingScreen(
						FW,
						ResourceBundle
								.get("change_password_waiting.message"),
						0);
				// Passes the current password, read with getPassword(false), together with the new
				// one. The outcome arrives asynchronously on changePasswordListener.
				encrypter.changePassword(getPassword(false), ret.password,
						changePasswordListener);
			}
		}
	};

	private StatusHandler successHandler = new StatusHandler() {

		@Override
		public void handle(ProcessStatus status, ViewAnimation anim) {
			// On success both password copies are wiped, but ret itself is kept.
			clearPassword();
			ret.clearPassword();
			showInformationScreen(
					ResourceBundle.get("change_password_success.title"),
					ResourceBundle.get("change_password_success.message"),
					ACTION.ADVANCE);
		}

	};

	private Controller choosePassCtrl = new Controller() {

		@Override
		public void hardBack() {
			cancel(null);
		}

		@Override
		public void ok(Object returnValue) {
			// The choose-password view must return a ChoosePasswordReturn, otherwise this cast
			// throws.
			ret = (ChoosePasswordReturn) returnValue;
			
			// A mismatch is checked before length, so a short pair that also differs reports the
			// confirmation error. These branches use REPEAT and keep ret, whereas acceptHandler
			// uses RESTART.
			if (!Arrays.equals(ret.password, ret.confirmation)) {
				showInformationScreen(
						ResourceBundle.get("alert.error"),
						ResourceBundle
								.get("change_password_error.message.confirmation_wrong"),
						ACTION.REPEAT);
			} else if (ret.password.length < 8
					|| ret.confirmation.length < 8) {
				showInformationScreen(
						ResourceBundle.get("alert.error"),
						ResourceBundle
						.get("change_password_error.message.password_size"),
						ACTION.REPEAT);
			}

			else {
				// Both checks passed, so the flow moves to ACCEPTING.
				advanceStatus();
			}
		}

		@Override
		public void cancel(Object returnValue) {
			doAction(ACTION.KILL_FLOW);
		}
	};

	private Controller waitingCtrl = new Controller() {

		@Override
		public void hardBack() {
		}

		@Override
		public void ok(Object returnValue) {
			// Here ok is the waiting screen's cancel button. It pauses the encrypter thread while
			// the confirmation question is shown.
			encrypter.pauseThread();
			ViewParameters params = new ViewParameters(confirmCancelCtrl)
					.setTitleText(ResourceBundle.get("alert.ask"))
					.setCustomText(
							ResourceBundle.get("alert.ask.cancel_process"));
			viewFactory.pushView(ViewType.QUESTION_SCREEN, params, FW);
		}

		@Override
		public void cancel(Object returnValue) {
			// Do nothing
		}

	};

	private Controller confirmCancelCtrl = new Controller() {

		@Override
		public void hardBack() {
			// The hardware back key counts as confirming the cancel.
			ok(null);
		}

		@Override
		public void ok(Object returnValue) {
			// Cancels the paused thread before ending the flow.
			encrypter.cancelThread();
			doAction(ACTION.KILL_FLOW);
		}

		@Override
		public void cancel(Object returnValue) {
			// The user declined to cancel, so the paused thread resumes and the waiting screen
			// returns with the BK animation.
			encrypter.resumeThread();
			displayWaitingScreen(BK);
		}

	};

	private ResultListener changePasswordListener = new ResultListener() {

		@Override
		public void onFinished(Object returnValue) {
			advanceStatus();
		}

		@Override
		public void onFailed(Exception exception) {
			clearPassword();
			ret.clearPassword();
			// Only this failure path also resets the stored password through setPassword(null).
			setPassword(null);
			ret = null;
			showFailedScreen(
					ResourceBundle.get("alert.error"),
					ResourceBundle.get("alert.error.unknown_error"),
					exception, ACTION.RESTART, ACTION.KILL_FLOW);
		}
	};

	@Override
	public void configure(InputMsgWrapper wrapper, InputMsgRecord record,
			ResultListener listener) {
		// The waitingCtrl, title and cancel label given here are the ones used by
		// displayWaitingScreen in acceptHandler and confirmCancelCtrl.
		super.init(wrapper, record, listener, 1, waitingCtrl,
				ResourceBundle.get("change_password_waiting.title"),
				ResourceBundle.get("command.cancel"), ACTION.START,
				new StatusHandlers() {
					{
						add(ProcessStatus.STARTED, choosePassHandler, false);
						add(ProcessStatus.ACCEPTING, acceptHandler, false);
						add(ProcessStatus.FINISHING, successHandler, false);
						add(ProcessStatus.FINISHED,
								new ParameterizedHandler(ACTION.KILL_FLOW), false);
					}
				});
	}

	@Override
	public void showInitialScreen() {
		advanceStatusTo(ProcessStatus.STARTED);
	}
}
