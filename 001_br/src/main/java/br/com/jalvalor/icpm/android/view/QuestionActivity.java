/*
 * Shows a yes/no question popup and passes the answer to the flow's controller, along with the
 * state of an optional "do not ask again" checkbox. onCreate lays out the screen and calls
 * refresh, which fills the message text and decides whether the checkbox is shown. The click
 * handlers read the checkbox and call ok or cancel with its state.
 */
package br.com.jalvalor.icpm.android.view;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import br.com.jalvalor.icpm.android.R;
import br.com.jalvalor.icpm.mobile.exceptions.NetworkServerException;
import br.com.jalvalor.icpm.mobile.view.QuestionParameter;
import br.com.jalvalor.icpm.mobile.view.ViewType;

import com.jalvibex.library.Jalvibex;

public class QuestionActivity extends PopupActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question);
		if (parameters != null) {
			refresh();
			
			if (parameters.getParameterObject() != null) {
				QuestionParameter qp = (QuestionParameter)parameters.getParameterObject();
				Exception ex = qp.exception;
				// Only NetworkServerException failures carried by the QuestionParameter are sent
				// to Jalvibex; other exception types are not logged here.
				if (ex instanceof NetworkServerException) {
					Jalvibex.logException(ex);
				}
			}
		}
	}

	@Override
	public void refresh() {
		updateTexts(R.id.question_screen_message);
		
		// The checkbox starts hidden and is shown only when the parameter object carries
		// showRememberResponse; a parameter object of any other class fails the cast below.
		final CheckBox notAskAgain = (CheckBox) findViewById(R.id.question_screen_remember);
		notAskAgain.setVisibility(View.GONE);
		if (parameters.getParameterObject() != null) {
			QuestionParameter qp = (QuestionParameter)parameters.getParameterObject();
			if (qp.showRememberResponse) {
				notAskAgain.setVisibility(View.VISIBLE);
			}
		}
		// A hidden checkbox is unchecked so that clickOk and clickCancel pass false for it, even
		// if it was checked before a refresh hid it.
		if (notAskAgain.getVisibility() != View.VISIBLE) {
			notAskAgain.setChecked(false);
		}
	}
	
	public void clickOk(View v) {
		final CheckBox notAskAgain = (CheckBox) findViewById(R.id.question_screen_remember);
		parameters.getController().ok(notAskAgain.isChecked());
	}
	
	public void clickCancel(View v) {
		final CheckBox notAskAgain = (CheckBox) findViewById(R.id.question_screen_remember);
		parameters.getController().cancel(notAskAgain.isChecked());
	}

	@Override
	public ViewType getType() {
		return ViewType.QUESTION_SCREEN;
	}
}
