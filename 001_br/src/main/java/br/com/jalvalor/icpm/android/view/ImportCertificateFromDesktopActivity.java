/*
 * Screen where the user types an import code. The title and message texts come from string
 * resources, and OK hands the typed code to the controller as a char array, while Cancel calls the
 * controller's cancel.
 */
package br.com.jalvalor.icpm.android.view;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import br.com.jalvalor.icpm.android.R;
import br.com.jalvalor.icpm.mobile.view.ViewType;

public class ImportCertificateFromDesktopActivity extends BaseActivity {
	
	private EditText codeField;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_import_certificate_from_desktop);
		// Keeps the soft keyboard hidden when the screen first opens.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		this.codeField = (EditText) this
				.findViewById(R.id.import_certificate_input_code);
		if (this.parameters != null) {
			this.refresh();
		}
	}

	@Override
	public void refresh() {
		// Assumes parameters is non-null; onCreate only calls this when it is.
		this.parameters.setTitleText(this.getString(R.string.import_certificate_title))
				.setCustomText(this.getString(R.string.import_certificate_input_message));	
		this.updateTexts(R.id.import_certificate_desktop_message);
	}

	public void clickCancel(View view) {
		this.parameters.getController().cancel(null);
	}

	public void clickOk(View view) {
		// Copies the typed characters into an array and clears the field, so the code passed to ok
		// lives only in that array and not in the EditText.
		char[] c = new char[this.codeField.length()];
		this.codeField.getText().getChars(0, c.length, c, 0);
		this.codeField.setText("");
		this.parameters.getController().ok(c);
	}

	@Override
	public ViewType getType() {
		return ViewType.IMPORT_CERTIFICATE_FROM_DESKTOP;
	}

}
