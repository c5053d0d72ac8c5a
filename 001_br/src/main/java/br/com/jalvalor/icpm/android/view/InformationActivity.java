/*
 * Popup that shows a single message; OK notifies the controller and then runs checkFlow.
 */
package br.com.jalvalor.icpm.android.view;

import android.os.Bundle;
import android.view.View;

import br.com.jalvalor.icpm.android.R;
import br.com.jalvalor.icpm.mobile.view.ViewType;

public class InformationActivity extends PopupActivity {

    /*
	 * There are no local fields
 	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_information);
		if (this.parameters != null) {
			this.refresh();
		}
	}

	@Override
	public void refresh() {
		this.updateTexts(R.id.info_message);
	}

	public void clickOk(View view) {
		this.parameters.getController().ok(null);
		// The controller is notified first, so checkFlow runs after the controller has handled the
		// ok.
		this.checkFlow();
	}

	@Override
	public ViewType getType() {
		return ViewType.INFORMATION_SCREEN;
	}

}
