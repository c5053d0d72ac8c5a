/*
 * Turns on one optional service, chosen by the wrapper's service number: 1 is offline signature, 2
 * is AET, 3 is Kaspersky. Offline signature and a first AET activation set their config flag and
 * show an information screen. An already enabled AET goes straight to action 47634, which is also
 * the action bound to FINISHED. Kaspersky first asks for confirmation, then activates the injected
 * service and sets its licence flag only if activation succeeds. Every information screen is
 * driven by successCtrl, whose buttons all lead to action 47634.
 */
package br.com.jalvalor.icpm.mobile.flow;

import br.com.jalvalor.icpm.mobile.cdi.CDI;
import br.com.jalvalor.icpm.mobile.config.ConfigOption;
import br.com.jalvalor.icpm.mobile.kaspersky.KasperskyNotSupportedException;
import br.com.jalvalor.icpm.mobile.kaspersky.KasperskyService;
import br.com.jalvalor.icpm.mobile.listeners.Controller;
import br.com.jalvalor.icpm.mobile.listeners.ResultListener;
import br.com.jalvalor.icpm.mobile.log.Log;
import br.com.jalvalor.icpm.mobile.model.InputMsgRecord;
import br.com.jalvalor.icpm.mobile.model.ProcessStatus;
import br.com.jalvalor.icpm.mobile.view.ViewParameters;
import br.com.jalvalor.icpm.mobile.view.ViewType;
import br.com.jalvalor.icpm.mobile.wrappers.ActivateServiceMsgWrapper;
import br.com.jalvalor.icpm.mobile.wrappers.InputMsgWrapper;

import esec.util.ResourceBundle;

public class ActivateServiceFlow extends BaseFlow {
  private ActivateServiceMsgWrapper wrapper;
  private KasperskyService kasperskyService;

  @Override
  public void configure(InputMsgWrapper wrapper, InputMsgRecord record, ResultListener resultListener) {
    // Only the STARTED and FINISHED statuses get handlers here; no waiting controller or texts are
    // given.
    super.init(wrapper, record, resultListener, 0, null, null, null, 47624, new StatusHandlers() {{
      add(ProcessStatus.STARTED, new ParameterizedHandler(47617), false);
      add(ProcessStatus.FINISHED, new ParameterizedHandler(47634), false);
    }});

    // configure must receive an ActivateServiceMsgWrapper, otherwise the cast throws
    // ClassCastException. It must also run before showInitialScreen reads the field.
    this.wrapper = (ActivateServiceMsgWrapper) wrapper;
  }

  @Override
  public void showInitialScreen() {
    // Any service number other than 1, 2 or 3 throws IllegalStateException instead of showing a
    // screen.
    switch (wrapper.getService()) {
    
    case 1:
      activateOfflineSignature();
      break;

    case 2:
      activateAet();
      break;

    case 3:
      activateKaspersky();
      break;

    default:
      throw new IllegalStateException("Unknown service: " + this.wrapper.getService());
    }
  }

  private void activateAet() {
	// Only the exact string "true" counts as enabled.
	boolean aetEnabled = configService.get(ConfigOption.AET_LICENSE).equals("true");
	
	if (aetEnabled) {
	  // Already enabled, so no screen is shown and the flow moves straight on.
	  doAction(47634);
	} else {
      // The flag is stored before the screen appears, so how the user leaves the screen does not
      // affect it.
      configService.set(ConfigOption.AET_LICENSE, "true");
      
      String title = ResourceBundle.get("activate_service.title.enabled");
      String text = ResourceBundle.get("activate_service.message.aet_driver");
      ViewParameters params = new ViewParameters(successCtrl)
        .setTitleText(title)
        .setCustomText(text);
      viewFactory.pushView(ViewType.INFORMATION_SCREEN, params, FW);
	}	
  }
  
  private void activateKaspersky() {
    String title = ResourceBundle.get("alert.ask");
    String text = ResourceBundle.get("activate_service.message.confirm_kaspersky");
    ViewParameters params = new ViewParameters(confirmKasperskyCtrl)
      .setTitleText(title)
      .setCustomText(text);
    // Nothing is activated yet; the confirmation result arrives in confirmKasperskyCtrl.
    viewFactory.pushView(ViewType.ACTIVATE_KASPERSKY, params, FW);
  }

  private void activateOfflineSignature() {
	final String title = ResourceBundle.get("activate_service.title.enabled");
	final String text = ResourceBundle.get("activate_service.message.offline");

	// The flag is set before the screen is pushed, so it holds whatever the user does next.
	configService.set(ConfigOption.OFFLINE_SIGNATURE, "true");

	ViewParameters params = new ViewParameters(successCtrl)
			.setTitleText(title).setCustomText(text);
	viewFactory.pushView(ViewType.INFORMATION_SCREEN, params, FW);
  }

  /**
   * The licence flag is set only after activate returns. Either exception leaves the flag
   * unchanged and swaps in error texts, and all three outcomes then show the same successCtrl
   * screen.
   */
  private Controller confirmKasperskyCtrl = new Controller() {
    @Override
    public void ok(Object ret) {
      String text;
      String title;

      try {
        kasperskyService.activate();
        configService.set(ConfigOption.KASPERSKY_LICENSE, "true");
        title = ResourceBundle.get("activate_service.title.enabled");
        text = ResourceBundle.get("activate_service.message.kaspersky");
      } catch (KasperskyNotSupportedException e) {
        Log.error(this, "Kaspersky SDK doesn't support this Android version", e);
        title = ResourceBundle.get("alert.error");
        text = ResourceBundle.get("activate_service_error.message.version_not_supported_by_kaspersky");
      } catch (Exception e) {
        Log.error(this, "Could not activate Kaspersky SDK", e);
        title = ResourceBundle.get("alert.error");
        text = ResourceBundle.get("alert.error.unexpected_error");
      }

      ViewParameters params = new ViewParameters(successCtrl)
        .setTitleText(title).setCustomText(text);
      viewFactory.pushView(ViewType.INFORMATION_SCREEN, params, FW);
    }

    // Declining or pressing back finishes the flow without activating anything.
    @Override
    public void cancel(Object ret) {
      doAction(47634);
    }

    @Override
    public void hardBack() {
      cancel(null);
    }
  };

  /**
   * ok, cancel and hard back all lead to action 47634.
   */
  private Controller successCtrl = new Controller() {
    @Override
    public void ok(Object ret) {
      doAction(47634);
    }

    @Override
    public void hardBack() {
      ok(null);
    }

    @Override
    public void cancel(Object ret) {
      ok(null);
    }
  };
  
  @Override
  public void inject() {
	  super.inject();
	  // kasperskyService is used only in confirmKasperskyCtrl.ok. There, any exception from
	  // activate, including a NullPointerException, ends in the unexpected-error screen.
	  kasperskyService = CDI.inject(KasperskyService.class, false);
  }
}
