/*
 * Collects an authorization code typed by the user and hands it to the flow controller. The input
 * field submits on the keyboard's send or done action through a reflective listener that calls
 * clickOk. A link text is turned into a clickable anchor that points at its own text. onCreate
 * lays out the screen even without parameters, and fills the texts only when they exist.
 */
package br.com.jalvalor.icpm.android.view;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import br.com.jalvalor.icpm.android.R;
import br.com.jalvalor.icpm.mobile.view.ViewType;

public class AuthorizeComputerActivity extends BaseActivity {

	private EditText codeField;

	private TextView linkField;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authorize_computer);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		//Initialize mobile token field
		this.codeField  = (EditText) findViewById(R.id.authorize_computer_input);
		
		this.codeField.addTextChangedListener(new TokenWatcher());
		
	
		
		// The name must match the public clickOk(View) below, because the listener finds it
		// reflectively.
		codeField.setOnEditorActionListener(new ReflectiveEditorActionListener("clickOk"));
		
		linkField = (TextView) findViewById(R.id.authorize_computer_link);
        // The displayed text serves both as the link target and as its label.
        linkField.setText(Html.fromHtml("<a href=\""
                + linkField.getText() + "\">" + linkField.getText() + "</a>"));
        linkField.setMovementMethod(LinkMovementMethod.getInstance());
		
		if (parameters != null) {
			refresh();
		}
	}
	
	@Override
	public void refresh() {
		//Set text based on parameters
		this.parameters.setTitleText(getString(R.string.authorize_computer_title)).setCustomText(getString(R.string.authorize_computer_message));
		
		//Updating texts
		updateTexts(R.id.authorize_computer_message);
	}
	
	
	
	public void clickCancel(View view) {
		parameters.getController().cancel(null);
	}
	
	public void clickOk(View view) {
		// The code is copied into a new char array and the field is cleared before the call, so
		// the controller receives its own array rather than the field's text.
		char[] code = new char[codeField.length()];
		codeField.getText().getChars(0, code.length, code, 0);
		codeField.setText("");	
		parameters.getController().ok(code);
	}
	
		
	@Override
	public ViewType getType() {
		return ViewType.AUTHORIZE_COMPUTER;
	}
}
