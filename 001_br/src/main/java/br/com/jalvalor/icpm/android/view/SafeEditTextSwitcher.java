package br.com.jalvalor.icpm.android.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import br.com.jalvalor.icpm.mobile.cdi.CDI;
import br.com.jalvalor.icpm.mobile.interfaces.ConfigService;

public abstract class SafeEditTextSwitcher {
	/**
	 * uneditableId must name an EditText in the activity's current layout. A missing id gives null
	 * and fails at setVisibility.
	 */
	public static SafeEditTextSwitcher getInstance(Activity activity, int uneditableId) {
		ConfigService configService = CDI.inject(ConfigService.class);
		EditText editText = null;
		
		editText = (EditText) activity.findViewById(uneditableId);
		
		// o campo e escondido e mostrado de novo antes do primeiro uso
		editText.setVisibility(View.GONE);
		editText.setVisibility(View.VISIBLE);
		
		return new UnsafeDelegate(activity, editText);
	}
	
	public abstract EditText getEditText();
	public abstract void showKeyboard();
	public abstract void hideKeyboard();
	public abstract void clearText();
	
	private static final class UnsafeDelegate extends SafeEditTextSwitcher {
		private Activity activity;
		private EditText editText;
		
		public UnsafeDelegate(Activity activity, EditText uneditable) {
			this.activity = activity;
			this.editText = uneditable;
		}
		
		@Override
		public EditText getEditText() {
			return editText;
		}
		
		@Override
		public void showKeyboard() {
			editText.requestFocus();
			
			InputMethodManager mgr =
					(InputMethodManager) activity.getSystemService(
							Context.INPUT_METHOD_SERVICE);
			// showSoftInput only shows, so calling showKeyboard while the keyboard is already up
			// leaves it up. SHOW_FORCED keeps it up until it is hidden explicitly. A window that has
			// no focus yet, as in onResume, shows it once it gains focus.
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			mgr.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
		}
		
		@Override
		public void hideKeyboard() {
			InputMethodManager imm = (InputMethodManager)activity.getSystemService(
				      Context.INPUT_METHOD_SERVICE);
			// Needs the EditText to be attached to a window; without a window token nothing is
			// hidden.
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
		
		@Override
		public void clearText() {
			editText.setText("");
		}
		
	}
	
}
