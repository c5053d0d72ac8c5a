/*
 * Settings screen for the send mode, SMS confirmation, password, alias and offline signature.
 * onCreate finds the views, hides the SMS options on devices without telephony, and shows the
 * offline signature button only when the configuration enables it. refresh takes the controller
 * and, on the first call, the starting send mode and confirmation flag from the parameters, then
 * updates the radio group and checkbox. Radio changes update sendMode through changeMode. Pressing
 * back reports both values through the controller's ok. The password and alias buttons switch to
 * other views through the same controller.
 */
package br.com.jalvalor.icpm.android.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import br.com.jalvalor.icpm.android.R;
import br.com.jalvalor.icpm.mobile.cdi.CDI;
import br.com.jalvalor.icpm.mobile.communication.SendMode;
import br.com.jalvalor.icpm.mobile.config.ConfigOption;
import br.com.jalvalor.icpm.mobile.flow.OfflineSignatureFlow;
import br.com.jalvalor.icpm.mobile.interfaces.ConfigService;
import br.com.jalvalor.icpm.mobile.interfaces.FlowManager;
import br.com.jalvalor.icpm.mobile.listeners.Controller;
import br.com.jalvalor.icpm.mobile.listeners.FullController;
import br.com.jalvalor.icpm.mobile.listeners.ResultListener;
import br.com.jalvalor.icpm.mobile.log.Log;
import br.com.jalvalor.icpm.mobile.view.ConfigurationParameter;
import br.com.jalvalor.icpm.mobile.view.ConfigurationReturn;
import br.com.jalvalor.icpm.mobile.view.ViewType;

public class ConfigurationActivity extends BaseActivity {

	private RadioGroup radio;

	private CheckBox check;

    private EditText password;

    private EditText alias;

    /**
     * Taken from the parameters in refresh; the click handlers and onBackPressed need refresh to
     * have run first.
     */
    private Controller controller;

    private SendMode sendMode;

    private Boolean confirmSms;

    /**
     * Filled in inject() and read in onCreate and refresh, so injection has to happen before they
     * run.
     */
    ConfigService configService;

    @Override
	public void inject() {
		super.inject();
		configService = CDI.inject(ConfigService.class);
	}

	private RadioGroup.OnCheckedChangeListener changeMode = new RadioGroup.OnCheckedChangeListener() {

		@Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Values above 3 are resource ids, not positions, so the checked button's index in the
			// group is used instead, e.g. the second child gives 1. Hidden buttons still count
			// toward that index.
			if (checkedId > 3) {
				checkedId = group.indexOfChild(findViewById(group.getCheckedRadioButtonId()));
			}
			sendMode = SendMode.of(checkedId);
		}

	};

    private Button offlineSignatureButton;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_configuration);
        if (this.parameters != null) {
            // Sets the title from a string resource before updateTexts uses it.
            this.parameters.setTitleText(getString(R.string.options_title));
        }

		radio = (RadioGroup) findViewById(R.id.options_network_radio);
		check = (CheckBox) findViewById(R.id.options_network_confirm);
		password = (EditText) findViewById(R.id.options_password_input);
        alias = (EditText) findViewById(R.id.options_alias_input);
        offlineSignatureButton = (Button) findViewById(R.id.configuration_offline_signature);
        // Hidden by default; only checkOfflineSignature can show it.
        offlineSignatureButton.setVisibility(View.INVISIBLE);

        // Without telephony only the internet option stays visible, and the SMS confirmation
        // checkbox is hidden.
        if (!hasTelephony) {
			RadioButton justSms = (RadioButton) findViewById(R.id.options_network_just_sms);
			RadioButton both = (RadioButton) findViewById(R.id.options_network_both);
			justSms.setVisibility(View.GONE);
			both.setVisibility(View.GONE);
			check.setVisibility(View.GONE);
		}
		radio.setOnCheckedChangeListener(changeMode);
        checkOfflineSignature();

        if (parameters != null) {
            refresh();
        }
    }

    private void checkOfflineSignature() {
        String enabled = configService.get(ConfigOption.OFFLINE_SIGNATURE);
        // A missing or empty value keeps the button hidden; "TRUE" in any letter case shows it.
        if ((enabled != null) && (enabled.length() > 0)) {
            if (enabled.equalsIgnoreCase("true")) {
                offlineSignatureButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void refresh() {
        updateTexts(null);
        // A fixed mask, not the stored password; it is changed through clickPassword.
        password.setText("*******");
        String phoneNumber = configService.get(ConfigOption.PHONE_NUMBER);
        alias.setText(phoneNumber);
        // The alias cannot be edited here; clickAlias opens the phone screen instead.
        alias.setEnabled(false);
        controller = parameters.getController();
        ConfigurationParameter configurationParameter = (ConfigurationParameter) parameters.getParameterObject();
        // Parameter values are taken only while either value is still unset, so a mode chosen on
        // this screen survives later refresh calls.
        if ((sendMode == null) || (confirmSms == null)) {
            sendMode = configurationParameter.sendMode;
            confirmSms = configurationParameter.confirmSms;
        }

        // Ordinals 0, 1 and 2 map to internet, SMS and both; any other value leaves the radio
        // group unchanged. radio.check fires changeMode, which sets sendMode again from the
        // button's index.
        switch (sendMode.ordinal) {
			case 0: radio.check(R.id.options_network_just_internet); break;
			case 1: radio.check(R.id.options_network_just_sms); break;
			case 2: radio.check(R.id.options_network_both); break;
			default: break;
		}
		check.setChecked(confirmSms.booleanValue());
	}

	/**
	 * Assumes the controller from the parameters is a FullController; any other controller fails
	 * this cast.
	 */
	public void clickPassword(View v) {
		((FullController) controller).switchView(ViewType.CHOOSE_PASSWORD, null);
	}

	/** Changes the registered identifier: the registration flow, from its alias or phone screen. */
	public void clickAlias(View v) {
		((FullController) controller).switchView(ViewType.ENTER_PHONE, null);
	}

    @Override
    public void onBackPressed() {
      // super is not called, so back does not close the screen by itself; the controller receives
      // the current values and decides what happens.
      Log.debug(this, "sendMode=" + sendMode + " confirmSms=" + confirmSms, null);
      controller.ok(new ConfigurationReturn(sendMode, confirmSms));
    }

    public void clickOffline(View v) {
        FlowManager flowManager = CDI.inject(FlowManager.class);
        // Starts the offline signature flow with a listener that ignores both success and failure.
        flowManager.startFlow(OfflineSignatureFlow.class, new ResultListener() {
            @Override
            public void onFinished(Object returnValue) {
            }
            @Override
            public void onFailed(Exception e) {
            }
        });
    }

    @Override
    public ViewType getType() {
        return ViewType.CONFIGURATION;
    }
}
