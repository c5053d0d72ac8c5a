package br.com.jalvalor.icpm.android.view;

import android.os.Bundle;

import br.com.jalvalor.icpm.android.R;
import br.com.jalvalor.icpm.mobile.view.ViewType;

/**
 * Screen shown while the flow loads; it only shows the texts its parameters carry.
 */
public class LoadingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		if (this.parameters != null) {
			this.refresh();
		}
	}

	@Override
	public void refresh() {
		// Null means there is no custom text view; only the title and buttons are updated.
		this.updateTexts(null);
	}

	@Override
	public ViewType getType() {
		return ViewType.LOADING;
	}
}
