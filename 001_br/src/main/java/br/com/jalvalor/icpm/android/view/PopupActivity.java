package br.com.jalvalor.icpm.android.view;

import android.os.Bundle;

/**
 * Base of the screens shown as a dialog over the previous one (PopupTheme in the manifest). A
 * popup goes away only through its flow, so a touch outside it does not finish it.
 */
public abstract class PopupActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFinishOnTouchOutside(false);
	}
}
