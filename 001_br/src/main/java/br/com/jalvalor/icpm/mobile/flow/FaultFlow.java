/*
 * Shows the user the outcome of a Fault message received from the server. Code 423 marks a
 * multi-transaction that was already handled: it is logged, and the user sees an information
 * screen only when the application was started by a push; otherwise the flow ends silently. Any
 * other code opens an error screen whose text is chosen by getFaultCodeText, and both of its
 * buttons end the flow.
 */
package br.com.jalvalor.icpm.mobile.flow;

import br.com.jalvalor.icpm.mobile.cdi.CDI;
import br.com.jalvalor.icpm.mobile.listeners.Controller;
import br.com.jalvalor.icpm.mobile.listeners.ResultListener;
import br.com.jalvalor.icpm.mobile.log.Log;
import br.com.jalvalor.icpm.mobile.model.InputMsgRecord;
import br.com.jalvalor.icpm.mobile.model.ProcessStatus;
import br.com.jalvalor.icpm.mobile.platform.IcpmApplication;
import br.com.jalvalor.icpm.mobile.view.ViewParameters;
import br.com.jalvalor.icpm.mobile.view.ViewType;
import br.com.jalvalor.icpm.mobile.wrappers.FaultMsgWrapper;
import br.com.jalvalor.icpm.mobile.wrappers.InputMsgWrapper;

import esec.util.ResourceBundle;

/**
 * Fluxo para tratar mensagens da menssagens Fault (ICPM -> Cliente).
 */
public class FaultFlow extends BaseFlow {

	@Override
	public void configure(InputMsgWrapper wrapper, InputMsgRecord record,
			ResultListener listener) {
		// No waiting screen is configured here, so its controller and texts are null.
		super.init(wrapper, record, listener, 0, null, null, null, ACTION.INIT_SCREEN,
				new StatusHandlers() {
					{
						add(ProcessStatus.STARTED, new ParameterizedHandler(
								ACTION.INIT_SCREEN), false);
						add(ProcessStatus.FINISHED, new ParameterizedHandler(
								ACTION.KILL_FLOW), true);
					}
				});
	}

	/**
	 * Mostra a tela inicial do processo.
	 */
	@Override
	public void showInitialScreen() {

		FaultMsgWrapper wrapper = (FaultMsgWrapper) getWrapper();

		// getWrapper can be cast to FaultMsgWrapper because FlowManagerImpl pairs this flow with
		// that wrapper for message type 2.
		if (wrapper.getFaultCode() == 423) {
			Log.warn(this, "Received already treated multi transaction");

			IcpmApplication app = CDI.inject(IcpmApplication.class);

			// Without a push launch the user did not ask for this message, so the flow closes
			// without showing anything.
			if (app.wasStartedByPush()) {
				showInformationScreen(
						ResourceBundle.get("alert.info"),
						ResourceBundle.get("alert.error.treated_message"),
						ACTION.KILL_FLOW);
			} else {
				doAction(ACTION.KILL_FLOW);
			}
		} else {
			// Both the confirm and cancel actions of the information screen end the flow.
			Controller validationInfoCtrl = new ParameterizedController(
					ACTION.KILL_FLOW, ACTION.KILL_FLOW);
			ViewParameters params = new ViewParameters(validationInfoCtrl);
			params.setTitleText(ResourceBundle.get("alert.error"));
			params.setCustomText(getFaultCodeText(wrapper.getFaultCode()));
			viewFactory.pushView(ViewType.INFORMATION_SCREEN, params, FW);
		}
	}

	/**
	 * Retorna texto de erro a partir do código do erro.
	 * 
	 * @param faultCode
	 *            Código do erro.
	 * @return Texto de erro.
	 */
	private String getFaultCodeText(int faultCode) {
		String textCode;
		// For example, 620 maps to the no-certificate text and 501 to the wrong-code text, while
		// 404 falls to the generic text with "404" filled into it.
		switch (faultCode) {
		case 620:
			textCode = ResourceBundle
					.get("authorize_computer_error.message.no_certificate");
			break;
		case 501:
			textCode = ResourceBundle
					.get("authorize_computer_error.message.wrong_code");
			break;
		default:
			textCode = ResourceBundle.get("alert.error.found_error_x",
					String.valueOf(faultCode));
			break;
		}

		return textCode;
	}

}
