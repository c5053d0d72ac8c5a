/*
 * Popup asking for a password or, when the parameter object is Boolean true, a hardware PIN, with
 * a matching message and label. The keyboard is shown on resume and hidden on pause; OK copies the
 * typed text into a char array, clears the field and hands the array to the controller, while back
 * cancels.
 */
package br.com.jalvalor.icpm.android.view;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.TextView;

import br.com.jalvalor.icpm.android.R;
import br.com.jalvalor.icpm.mobile.view.ViewType;

public class EnterPasswordActivity extends PopupActivity {

	private SafeEditTextSwitcher passwdField;
	private TextView messageField;
	private TextView labelField;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enter_password);

		passwdField = SafeEditTextSwitcher.getInstance(this, R.id.enter_password_input);

		// configuração do botão OK
		passwdField.getEditText().setOnEditorActionListener(
				new ReflectiveEditorActionListener("clickOk"));

		if (parameters != null) {
			updateTexts(R.id.enter_password_message);

			Boolean hsmPin = (Boolean) parameters.getParameterObject();
			// A null parameter object counts as false and keeps the layout's default password
			// texts.
			if ((hsmPin != null) && hsmPin) {
				messageField = (TextView) findViewById(R.id.enter_password_message);
				messageField.setText(R.string.enter_hardware_message);

				labelField = (TextView) findViewById(R.id.enter_password_label);
				labelField.setText(R.string.enter_hardware_input_pin);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// force-show the keyboard
		passwdField.showKeyboard();
	}

	@Override
	protected void onPause() {
		// hide the keyboard
		passwdField.hideKeyboard();
		// The keyboard is hidden before the superclass pause runs.
		super.onPause();
	}

	public void clickOk(View v) {
		Editable editText = passwdField.getEditText().getText();
		char[] passwd = new char[editText.length()];
		editText.getChars(0, passwd.length, passwd, 0);

		// The field is cleared before the controller is called, so the secret does not stay on
		// screen whatever the controller does next.
		passwdField.clearText();
		parameters.getController().ok(passwd);
	}

	public void clickBack(View v) {
		parameters.getController().cancel(null);
	}

	@Override
	public ViewType getType() {
		return ViewType.ENTER_PASSWORD;
	}

	@Override
	public void refresh() {
	}
}
