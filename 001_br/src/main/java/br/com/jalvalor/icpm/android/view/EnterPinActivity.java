/*
 * Popup for entering a PIN, with a TokenWatcher on the field and the keyboard send action mapped
 * to clickOk. onResume focuses the field and forces the soft keyboard up, and onPause hides it
 * through the field's window token. OK copies the PIN into a char array, empties the field and
 * passes the array to the controller; back cancels.
 */
package br.com.jalvalor.icpm.android.view;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import br.com.jalvalor.icpm.android.R;
import br.com.jalvalor.icpm.mobile.view.ViewType;

public class EnterPinActivity extends PopupActivity {
	
	private EditText pinField;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enter_pin);

		pinField = (EditText) findViewById(R.id.enter_pin_input);
		pinField.addTextChangedListener(new TokenWatcher());

		// configuração do botão SEND
        pinField.setOnEditorActionListener(new ReflectiveEditorActionListener("clickOk"));

        if (parameters != null) {
        	updateTexts(null);
        }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Focus comes first so showSoftInput has a focused view to attach the keyboard to.
		pinField.requestFocus();
		
		InputMethodManager imgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// SHOW_FORCED opens the soft keyboard without waiting for a tap, and leaves it up when it
		// already is; the window shows it once it gains focus. onPause hides it again.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		imgr.showSoftInput(pinField, InputMethodManager.SHOW_FORCED);
	}
	
	@Override
	protected void onPause() {
		InputMethodManager imgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The keyboard is hidden before the superclass pause, so it does not stay up over the next
		// screen.
		imgr.hideSoftInputFromWindow(pinField.getWindowToken(), 0);
		
		super.onPause();
	}
	
	public void clickBack(View arg0) {
		parameters.getController().cancel(null);
	}
	
	public void clickOk(View arg0) {
		char[] pin = new char[pinField.length()];
		pinField.getText().getChars(0, pin.length, pin, 0);

		// Emptied before the controller is called, so the PIN is not left in the field if the
		// screen is shown again.
		pinField.setText("");
		parameters.getController().ok(pin);
	}
	
	@Override
	public ViewType getType() {
		return ViewType.ENTER_PIN;
	}

	@Override
	public void refresh() {

		
	}
}
