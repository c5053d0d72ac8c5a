/*
 * Shows a single error screen whose title carries the fault code and whose body carries the error
 * message, both taken from an InternalErrorWrapper. Either button on that screen ends the flow. If
 * starting the flow throws, the whole process exits.
 */
package br.com.jalvalor.icpm.mobile.flow;

import br.com.jalvalor.icpm.mobile.listeners.Controller;
import br.com.jalvalor.icpm.mobile.listeners.ResultListener;
import br.com.jalvalor.icpm.mobile.log.Log;
import br.com.jalvalor.icpm.mobile.model.InputMsgRecord;
import br.com.jalvalor.icpm.mobile.model.ProcessStatus;
import br.com.jalvalor.icpm.mobile.view.ViewParameters;
import br.com.jalvalor.icpm.mobile.view.ViewType;
import br.com.jalvalor.icpm.mobile.wrappers.InputMsgWrapper;
import br.com.jalvalor.icpm.mobile.wrappers.InternalErrorWrapper;

import esec.util.ResourceBundle;

public class InternalErrorFlow extends BaseFlow {

	private InternalErrorWrapper wrapper;
	
	@Override
	public void configure(InputMsgWrapper headerMessage,
			InputMsgRecord inputMsgRecord, ResultListener listener) { 
		super.init(headerMessage, inputMsgRecord, listener, 0, null, null, null,
				ACTION.INIT_SCREEN, new StatusHandlers() {
					{
						add(ProcessStatus.STARTED,
								new ParameterizedHandler(
										ACTION.INIT_SCREEN),
								false);

						add(ProcessStatus.FINISHED,
								new ParameterizedHandler(
										ACTION.KILL_FLOW), true);
					}

				});
		
		// The header must be an InternalErrorWrapper or this cast throws; showInitialScreen reads
		// this field, so it has to be set before the screen is shown.
		this.wrapper = (InternalErrorWrapper)headerMessage;
	}

	@Override
	public void start() {
		try {
			super.start();
		} catch (Exception e) {
			Log.error(this, "Could not start " + this.getClass().getName(), e);
			// A failure to start is not propagated; it is logged and the process exits with status
			// 1.
			System.exit(1);
		}
	}

	@Override
	public void showInitialScreen() {
		Log.debug(this, "Show initial screen internal error flow.", null);
		
		// Both controller actions end the flow, so confirming and cancelling behave the same way.
		Controller validationInfoCtrl = new ParameterizedController(
				ACTION.KILL_FLOW,
				ACTION.KILL_FLOW);
		ViewParameters params = new ViewParameters(validationInfoCtrl);

		params.setTitleText(ResourceBundle.get("alert.error.found_error_x", String.valueOf(wrapper.getFaultCode())));
		params.setCustomText(wrapper.getErrorMessage());

		viewFactory.pushView(ViewType.INFORMATION_SCREEN, params, BaseFlow.FW);
	}
}
