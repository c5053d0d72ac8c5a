/*
 * Authorizes a computer with a pairing code typed on the device. The AUTHORIZE_COMPUTER screen
 * hands the code to pairCtrl. pairCtrl restarts on an empty or unverifiable code, loads the system
 * config first when needed, and otherwise sends an authorize request asynchronously, advancing
 * when a reply arrives. On FINISHED, successHandler shows a success screen and registers
 * responseListener, which kills the flow once a Flow context ends. While the request is pending,
 * waitingCtrl ignores all input.
 */
package br.com.jalvalor.icpm.mobile.flow;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.IcpmMessage;
import br.com.jalvalor.icpm.messages.entities.body.AuthorizeComputerRequestBody;
import br.com.jalvalor.icpm.messages.entities.header.MobileHeader;
import br.com.jalvalor.icpm.mobile.cdi.CDI;
import br.com.jalvalor.icpm.mobile.cdi.ContextChangeListener;
import br.com.jalvalor.icpm.mobile.cdi.IContext;
import br.com.jalvalor.icpm.mobile.listeners.Controller;
import br.com.jalvalor.icpm.mobile.listeners.ResultListener;
import br.com.jalvalor.icpm.mobile.model.InputMsgRecord;
import br.com.jalvalor.icpm.mobile.model.ProcessStatus;
import br.com.jalvalor.icpm.mobile.view.ViewAnimation;
import br.com.jalvalor.icpm.mobile.view.ViewParameters;
import br.com.jalvalor.icpm.mobile.view.ViewType;
import br.com.jalvalor.icpm.mobile.wrappers.InputMsgWrapper;

import esec.util.NormalTokenUtil;
import esec.util.ResourceBundle;
import esec.util.Strings;

public class AuthorizeComputerFlow extends BaseFlow {
  /**
   * Set only after the typed code passes verification; it is the numeric form carried in the
   * request.
   */
  private int pairingCode;

  @Override
  public void configure(InputMsgWrapper wrapper, InputMsgRecord record, ResultListener resultListener) {
    // STARTED shows the initial screen, and FINISHED runs successHandler. waitingCtrl and the two
    // texts are given to the base flow for its waiting screen.
    super.init(wrapper, record, resultListener, 0, waitingCtrl,
        ResourceBundle.get("authorize_computer.title"), ResourceBundle.get("command.cancel"), ACTION.START,
    new StatusHandlers() {{
      add(ProcessStatus.STARTED, new ParameterizedHandler(ACTION.INIT_SCREEN), false);
      add(ProcessStatus.FINISHED, successHandler, false);
    }});
  }

  @Override
  public void showInitialScreen() {
    ViewParameters params = new ViewParameters(pairCtrl);
    viewFactory.pushView(ViewType.AUTHORIZE_COMPUTER, params, FW);
  }

  private Controller pairCtrl = new Controller() {
    @Override
    public void ok(Object ret) {
      // The screen must return the code as a char[], or this cast fails.
      String userCode = Strings.fromCharArray((char[]) ret);

      if (userCode.length() == 0) {
        String message = ResourceBundle.get("authorize_computer_error.message.empty_code");
        showInformationScreen(ResourceBundle.get("alert.error"), message, ACTION.RESTART);
      } else if (!NormalTokenUtil.verify(userCode)) {
        String message = ResourceBundle.get("authorize_computer_error.message.invalid_code");
        showInformationScreen(ResourceBundle.get("alert.error"), message, ACTION.RESTART);
      } else if (needSystemConfig()) {
        loadSystemConfig();
      } else {
        // Conversion happens only after verify accepted the code.
        pairingCode = NormalTokenUtil.toInt(userCode);

        String msg = ResourceBundle.get("authorize_computer_waiting.message");
        displayWaitingScreen(FW, msg, 0);
        Message request = new IcpmMessage(new MobileHeader(8, 30, 0, 0L, getUserId(), null),
            new AuthorizeComputerRequestBody(pairingCode));
        // The two arrays pair up by index: fault 620 shows the no-certificate text and fault 501
        // the wrong-code text. A reply moves the flow to ACTION.ADVANCE.
        communicator.sendAsync(request, 0, getSendMode(), 0, new ParameterizedNetworkListener(
            ACTION.ADVANCE, new int[]{620, 501},
            new String[]{ResourceBundle.get("authorize_computer_error.message.no_certificate"),
                ResourceBundle.get("authorize_computer_error.message.wrong_code")}));
      }
    }

    @Override
    public void cancel(Object ret) {
      // Cancel and hard back both kill the flow without sending anything.
      doAction(ACTION.KILL_FLOW);
    }

    @Override
    public void hardBack() {
      cancel(null);
    }
  };

  private BaseFlow.StatusHandler successHandler = new BaseFlow.StatusHandler() {
    @Override
    public void handle(ProcessStatus status, ViewAnimation dir) {
      // The listener is registered only on success, so ending a context kills the flow only after
      // authorization.
      CDI.addContextChangeListener(responseListener);
      showInformationScreen(ResourceBundle.get("authorize_computer.title"),
          ResourceBundle.get("authorize_computer_success.message"), ACTION.KILL_FLOW);
    }
  };

  /**
   * Every input is ignored, so the waiting screen cannot interrupt the pending request.
   */
  private Controller waitingCtrl = new Controller() {
	@Override
	public void hardBack() {
		//just ignore it
	}

	@Override
	public void ok(Object ret) {
		//just ignore it
	}

	@Override
	public void cancel(Object ret) {
		//just ignore it
	}
  };

private ContextChangeListener responseListener = new ContextChangeListener() {
    @Override
    public void onContextStarted(IContext newCurrentContext) {
    }

    @Override
    public void onContextEnded(IContext oldCurrentContext) {
      // Only a context that is a Flow triggers KILL_FLOW; other contexts ending are ignored.
      if (oldCurrentContext instanceof Flow) {
        doAction(ACTION.KILL_FLOW);
      }
    }
  };
}
