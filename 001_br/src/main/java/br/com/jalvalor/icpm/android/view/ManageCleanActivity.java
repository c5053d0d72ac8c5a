/*
 * Standalone confirmation dialog, not tied to the controller flow. It fills its title, button and
 * message texts from string resources. OK deletes every stored TemplateRecord and InputMsgRecord
 * and then closes; Cancel just closes.
 */
package br.com.jalvalor.icpm.android.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.jalvalor.icpm.android.R;
import br.com.jalvalor.icpm.android.persistence.StoreAndroid;
import br.com.jalvalor.icpm.mobile.model.InputMsgRecord;
import br.com.jalvalor.icpm.mobile.model.TemplateRecord;

public class ManageCleanActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_manage_clean);
		this.refresh();
	}

	public void refresh() {
		View reference = this.findViewById(R.id.title);
		// Each view is optional: a missing id is skipped instead of causing a null dereference, so
		// the layout may omit any of them.
		if ( reference != null ) {
			TextView titleText = (TextView)reference.findViewById(R.id.title_text);
			titleText.setText(this.getString(R.string.alert_ask));
		}
		reference = this.findViewById(R.id.button_ok);
		if ( reference != null ) { 
			Button okButton = (Button)reference;
			okButton.setText(this.getString(R.string.command_ok));
		}
		reference = this.findViewById(R.id.button_cancel);
		if ( reference != null ) {
			Button cancelButton = (Button)reference;
			cancelButton.setText(this.getString(R.string.command_cancel));
		}
	    reference = this.findViewById(R.id.question_screen_message);
	    if ( reference != null ) {
		    TextView message = (TextView)reference;
		    message.setText(this.getString(R.string.android_alert_message));
	    }
	    reference = this.findViewById(R.id.question_screen_message_detail);
	    if ( reference != null ) {
		    TextView messageDetail = (TextView)reference;
		    messageDetail.setText(this.getString(R.string.android_alert_message_detail));
	    }
	}

	public void clickOk(View v) {
		// Clear all stored templates and input messages
		new StoreAndroid<TemplateRecord>(this.getApplicationContext(), TemplateRecord.class).deleteAll();
		new StoreAndroid<InputMsgRecord>(this.getApplicationContext(), InputMsgRecord.class).deleteAll();
		this.finish();
	}

	public void clickCancel(View v) {
		this.finish();
	}

}
