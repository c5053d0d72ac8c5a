/*
 * Shows a key-generation confirmation whose message has its {0} placeholder replaced by the custom
 * text from parameters. OK and cancel go to the controller, and cancel then calls checkFlow.
 */
package br.com.jalvalor.icpm.android.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import br.com.jalvalor.icpm.android.R;
import br.com.jalvalor.icpm.mobile.view.ViewType;

import esec.util.Strings;

public class GenerateActivity extends BaseActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_generate);
		
		if (parameters != null) {
			refresh();
		}
	}
	
	@Override
	public void refresh(){
		updateTexts(null);
		
		TextView labelField = (TextView) findViewById(R.id.generate_certificate_message);
		// The replacement works on the label's current text, so it needs a {0} still in it; a
		// second refresh finds none unless the custom text itself contains one.
		String s1 = labelField.getText().toString();
		String s2 = Strings.replace(s1, "{0}", parameters.getCustomText());
		labelField.setText(s2);
	}
	
	public void clickCancel(View arg0) {
		parameters.getController().cancel(null);
		checkFlow();
	}
	
	public void clickOk(View arg0) {
		parameters.getController().ok(null);
	}

	@Override
	public ViewType getType() {
		return ViewType.GENERATE_KEYS;
	}

}
