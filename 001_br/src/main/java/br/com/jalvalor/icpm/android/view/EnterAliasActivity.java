/*
 * Lets the user type an alias, prefilled from the aux text when there is one, and passes it to the
 * flow's controller as a char array on OK or the keyboard send action; back cancels.
 */
package br.com.jalvalor.icpm.android.view;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import br.com.jalvalor.icpm.android.R;
import br.com.jalvalor.icpm.mobile.view.ViewType;

public class EnterAliasActivity extends BaseActivity {

	private EditText aliasField;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enter_alias);

		aliasField = (EditText) findViewById(R.id.enter_phone_input_field);

		// configuração do botão SEND
		aliasField.setOnEditorActionListener(new ReflectiveEditorActionListener("clickOk"));

		if (parameters != null) {
			parameters.setTitleText(getString(R.string.enter_alias_title));
			if (parameters.getAuxText() != null) {
				aliasField.setText(parameters.getAuxText());
			}
			updateTexts(null);
		}
	}

	public void clickBack(View arg0) {
		parameters.getController().cancel(null);
	}

	public void clickOk(View arg0) {
		// The array has exactly the field's length, e.g. "abc" gives three chars; an empty field
		// gives an empty array, never null.
		char[] alias = new char[aliasField.length()];
		aliasField.getText().getChars(0, alias.length, alias, 0);
		parameters.getController().ok(alias);
	}
	
	@Override
	public ViewType getType() {
		return ViewType.ENTER_ALIAS;
	}

	@Override
	public void refresh() {
	}

}
