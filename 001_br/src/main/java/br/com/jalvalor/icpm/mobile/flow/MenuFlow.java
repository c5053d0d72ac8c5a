/*
 * Drives the application's main menu. On STARTED it reads the stored activation status and jumps
 * straight to it. ACCEPTING shows the license screen, and accepting it stores FINISHED so later
 * starts skip the license. FINISHED shows the home screen, whose controller dispatches on the
 * selected view's ordinal to push views or start other flows through the FlowManager. The
 * remaining controllers handle certificate viewing and listing, settings and the waiting screen,
 * and ending this flow tears down every CDI context.
 */
package br.com.jalvalor.icpm.mobile.flow;

import br.com.jalvalor.icpm.mobile.cdi.CDI;
import br.com.jalvalor.icpm.mobile.communication.SendMode;
import br.com.jalvalor.icpm.mobile.config.ConfigOption;
import br.com.jalvalor.icpm.mobile.exceptions.RecordException;
import br.com.jalvalor.icpm.mobile.interfaces.FlowManager;
import br.com.jalvalor.icpm.mobile.listeners.Controller;
import br.com.jalvalor.icpm.mobile.listeners.FullController;
import br.com.jalvalor.icpm.mobile.listeners.ResultListener;
import br.com.jalvalor.icpm.mobile.log.Log;
import br.com.jalvalor.icpm.mobile.model.InputMsgRecord;
import br.com.jalvalor.icpm.mobile.model.KeyRecord;
import br.com.jalvalor.icpm.mobile.model.ProcessStatus;
import br.com.jalvalor.icpm.mobile.platform.IcpmApplication;
import br.com.jalvalor.icpm.mobile.view.ConfigurationParameter;
import br.com.jalvalor.icpm.mobile.view.ConfigurationReturn;
import br.com.jalvalor.icpm.mobile.view.ViewAnimation;
import br.com.jalvalor.icpm.mobile.view.ViewParameters;
import br.com.jalvalor.icpm.mobile.view.ViewType;
import br.com.jalvalor.icpm.mobile.wrappers.InputMsgWrapper;

import esec.lang.EsecRuntimeException;
import esec.util.BooleanUtils;
import esec.util.ResourceBundle;

import java.util.Vector;

public class MenuFlow extends BaseFlow {

	private StatusHandler checkActivationHandler = new StatusHandler() {

		@Override
		public void handle(ProcessStatus status, ViewAnimation anim) {
			String appStatus = configService.get(ConfigOption.ACTIVATE_APP_STATUS);
			// Whatever status name is stored decides the next step; once the license has been
			// accepted, this goes directly to FINISHED and the home screen.
			ProcessStatus activationStatus = ProcessStatus.forName(appStatus);

			advanceStatusTo(activationStatus);
		}

	};

	private StatusHandler acceptLicenseHandler = new StatusHandler() {

		@Override
		public void handle(ProcessStatus status, ViewAnimation anim) {
			ViewParameters params = new ViewParameters(acceptLicenseCtrl);
			viewFactory.pushView(ViewType.READ_LICENSE, params, FW);
		}

	};

	private Controller homeCtrl = new FullController() {

		@Override
		public void switchView(ViewType view, Object parameter) {
			// Injected on each selection instead of once per controller.
			FlowManager flowManager = CDI.inject(FlowManager.class);
			switch (view.ordinal) {
			case 6:
				// Declared here but reused by assignment in later cases, since all cases of the
				// switch share one scope; moving this declaration breaks those cases.
				ViewParameters params = new ViewParameters(new ParameterizedController(0,
						ACTION.POP_SCREEN));
				viewFactory.pushView(view, params, FW);
				break;

			case 9:
				try {
					Vector certs = recordManager.query(KeyRecord.class).list();

					// Zero records shows an error and leaves the switch; exactly one opens it
					// directly; two or more open the list.
					if (certs.size() == 0) {
						showInformationScreen(
								ResourceBundle.get("view_certificate_error.title"),
								ResourceBundle
										.get("view_certificate_error.message.empty_certificates"),
								ACTION.POP_SCREEN);
						break;
					}

					if (certs.size() == 1) {
						params = new ViewParameters(viewCertCtrl).setParameterObject(certs
								.elementAt(0));

						viewFactory.pushView(ViewType.VIEW_CERTIFICATE, params, FW);
					} else {
						// The list view gets Boolean.FALSE as its parameter object, and its
						// selections return through listCertCtrl.
						params = new ViewParameters(listCertCtrl).setParameterObject(Boolean.FALSE);

						viewFactory.pushView(ViewType.LIST_CERTIFICATE, params, FW);
					}

				} catch (RecordException e) {
					// Record query failures become unchecked and are not caught in this
					// controller.
					throw new EsecRuntimeException("IO error", e);
				}
				break;

			case 7:
				newCertificate();
				break;

			case 28:
				flowManager.startFlow(AuthorizeComputerFlow.class, null);
				break;

			case 8:
				flowManager.startFlow(ImportCertificateFromHardwareFlow.class, null);
				break;

			case 31:
				flowManager.startFlow(ImportCertificateFromCodeFlow.class, null);
				break;

			case 14:
				flowManager.startFlow(ChangePasswordFlow.class, null);
				break;

			case 11:
				flowManager.startFlow(RevocationRequestFlow.class, null);
				break;

			case 23:
				params = new ViewParameters(configCtrl);
				// Prefills the settings view with the stored send mode and SMS confirmation flag;
				// the user's choices come back through configCtrl.ok.
				ConfigurationParameter configurationParameter = new ConfigurationParameter(
						SendMode.of(configService.get(ConfigOption.SEND_MODE)),
						BooleanUtils.valueOf(configService.get(ConfigOption.CONFIRM_SMS)));
				params.setParameterObject(configurationParameter);

				viewFactory.pushView(ViewType.CONFIGURATION, params, FW);
				break;
			default:
				// ignore invalid selection
				break;
			}
		}

		@Override
		public void itemSelected(int index, Object item) {
		}

		@Override
		public void cancel(Object returnValue) {
			// Leaving the home screen ends the whole flow, and with it all CDI contexts.
			end();
		}

		@Override
		public void hardBack() {
			end();
		}

		@Override
		public void ok(Object returnValue) {
		}

	};

	private Controller viewCertCtrl = new Controller() {

		@Override
		public void cancel(Object returnValue) {
			viewFactory.popView();
		}

		@Override
		public void hardBack() {
			// All three actions end in the same popView.
			cancel(null);
		}

		@Override
		public void ok(Object returnValue) {
			hardBack();
		}

	};

	private FullController configCtrl = new FullController() {

		@Override
		public void cancel(Object returnValue) {
			viewFactory.popView();
		}

		@Override
		public void hardBack() {
			viewFactory.popView();
		}

		@Override
		public void ok(Object returnValue) {
			ConfigurationReturn configurationReturn = (ConfigurationReturn) returnValue;
			// The flag is stored as its string form.
			configService.set(ConfigOption.CONFIRM_SMS, configurationReturn.confirmSms.toString());

			setSendMode(configurationReturn.sendMode);

			viewFactory.popView();
		}

		private void setSendMode(SendMode newSendMode) {
			SendMode sendMode = SendMode.of(configService.get(ConfigOption.SEND_MODE));
			// Writes nothing when the mode is unchanged, so a stored HTTP_TRIES value survives.
			if (!sendMode.equals(newSendMode)) {
				String httpTries;
				// Example: switching to ONLY_SMS stores HTTP_TRIES "0"; switching back to any
				// other mode restores the option's default.
				if (SendMode.ONLY_SMS.equals(newSendMode)) {
					httpTries = "0";
				} else {
					httpTries = ConfigOption.HTTP_TRIES.getDefaultValue();
				}
				configService.set(ConfigOption.SEND_MODE, newSendMode.name);
				configService.set(ConfigOption.HTTP_TRIES, httpTries);
			}
		}

		@Override
		public void switchView(ViewType view, Object parameter) {
			FlowManager flowManager = CDI.inject(FlowManager.class);

			switch (view.ordinal) {
			case 14:
				flowManager.startFlow(ChangePasswordFlow.class, null);
				break;
			case 3:
				flowManager.startFlow(ValidatePhoneNumberFlow.class, null);
				break;
			default:
				// Ordinals other than 14 and 3 throw, so new options on this screen need a case
				// here.
				throw new IllegalStateException("Invalid option in configurations screen: "
						+ view.ordinal);
			}
		}

		@Override
		public void itemSelected(int index, Object item) {
		}

	};

	private Controller listCertCtrl = new FullController() {

		@Override
		public void itemSelected(int index, Object item) {
			// The tapped list item becomes the parameter of the certificate view.
			ViewParameters params = new ViewParameters(viewCertCtrl).setParameterObject(item);
			viewFactory.pushView(ViewType.VIEW_CERTIFICATE, params, FW);
		}

		@Override
		public void cancel(Object returnValue) {
			viewFactory.popView();
		}

		@Override
		public void hardBack() {
			cancel(null);
		}

		@Override
		public void ok(Object returnValue) {
		}

		@Override
		public void switchView(ViewType view, Object parameter) {
		}
	};

	private Controller waitingCtrl = new Controller() {

		@Override
		public void cancel(Object returnValue) {
			// Cancelling the waiting screen steps the status back instead of ending the flow.
			backStatus();
		}

		@Override
		public void hardBack() {
			cancel(null);
		}

		@Override
		public void ok(Object returnValue) {
		}

	};

	private Controller acceptLicenseCtrl = new Controller() {

		@Override
		public void cancel(Object returnValue) {
			end();
		}

		@Override
		public void hardBack() {
			cancel(null);
		}

		@Override
		public void ok(Object returnValue) {
			// Persisting FINISHED before advancing means the license is not shown again on the
			// next start.
			configService.set(ConfigOption.ACTIVATE_APP_STATUS, ProcessStatus.FINISHED.name);
			advanceStatus();
		}

	};

	@Override
	public void configure(InputMsgWrapper wrapper, InputMsgRecord record, ResultListener listener) {
		// Registers waitingCtrl with the waiting title and cancel text as this flow's waiting
		// screen.
		super.init(wrapper, record, listener, 1, waitingCtrl,
				ResourceBundle.get("enter_phone_waiting.title"),
				ResourceBundle.get("command.cancel"), ACTION.START, new StatusHandlers() {
					{
						add(ProcessStatus.STARTED, checkActivationHandler, false);
						add(ProcessStatus.ACCEPTING, acceptLicenseHandler, false);
						add(ProcessStatus.FINISHED, new ParameterizedHandler(ACTION.INIT_SCREEN), false);
					}

				});
	}

	@Override
	public void showInitialScreen() {
		IcpmApplication application = CDI.inject(IcpmApplication.class);

		ViewParameters params = new ViewParameters(homeCtrl);
		// A start by push uses the BK animation; any other start uses FW.
		ViewAnimation animation = application.wasStartedByPush() ? BK : FW;

		viewFactory.pushView(ViewType.HOME_SCREEN, params, animation);
	}

	@Override
	public void start() {
		try {
			super.start();
		} catch (Exception e) {
			Log.error(this, "Could not start flow", e);
			// Any failure while starting terminates the process with status 1.
			System.exit(1);
		}
	}

	@Override
	public void end() {
		super.end();
		// Runs after the base teardown and closes every CDI context, not only this flow's.
		CDI.endAll();
	}

	private void newCertificate() {
		// The new-certificate view is reachable only while the communicator reports a connection;
		// otherwise an error screen offers POP_SCREEN.
		if (communicator.isConnected()) {
			ViewParameters params = new ViewParameters((new ParameterizedController(0,
					ACTION.POP_SCREEN)));
			viewFactory.pushView(ViewType.NEW_CERTIFICATE, params, FW);
		} else {
			showInformationScreen(ResourceBundle.get("alert.error"),
					ResourceBundle.get("alert.error.not_connected"), ACTION.POP_SCREEN);
		}
	}

}
