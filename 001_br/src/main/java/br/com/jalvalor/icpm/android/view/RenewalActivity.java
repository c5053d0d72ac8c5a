/*
 * Shows the certificate renewal prompt with its message text and forwards OK and Cancel to the
 * flow's controller without any argument.
 */
package br.com.jalvalor.icpm.android.view;

import android.os.Bundle;
import android.view.View;

import br.com.jalvalor.icpm.android.R;
import br.com.jalvalor.icpm.mobile.view.ViewType;

public class RenewalActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_renewal);
		if (parameters != null) {
			refresh();
		}
	}

	@Override
	public void refresh() {
		// Called from onCreate only when parameters exist; the click handlers likewise assume
		// parameters is set.
		updateTexts(R.id.renew_certificate_message);
	}
	
	public void clickCancel(View v) {
		parameters.getController().cancel(null);
	}
	
	public void clickOk(View v) {
		parameters.getController().ok(null);
	}
	
	@Override
	public ViewType getType() {
		return ViewType.RENEW_CERTIFICATE;
	}
}
