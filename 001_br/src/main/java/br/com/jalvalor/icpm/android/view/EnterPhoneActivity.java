/*
 * Phone number entry screen with a country spinner filled from a string array resource. OK reads
 * the typed digits and passes them to the controller with a fixed prefix, the keyboard send action
 * does the same, and back cancels.
 */
package br.com.jalvalor.icpm.android.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import br.com.jalvalor.icpm.android.R;
import br.com.jalvalor.icpm.mobile.view.ViewType;

import esec.util.Arrays;

public class EnterPhoneActivity extends BaseActivity{
	
	private EditText phoneField;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enter_phone);
		
		Spinner countryField = (Spinner) findViewById(R.id.enter_phone_country_combo);
		ArrayAdapter<CharSequence> countryAdapter = ArrayAdapter.createFromResource(
                this, R.array.countries,  android.R.layout.simple_spinner_item);
		countryField.setAdapter(countryAdapter);
		
		phoneField = (EditText) findViewById(R.id.enter_phone_input_field);
		
		//configuração do botão SEND
        phoneField.setOnEditorActionListener(
        		new ReflectiveEditorActionListener("clickOk"));		

        // clickBack and clickOk still read parameters without a null check, so they assume it is
        // present.
        if (parameters != null)
        {
        	updateTexts(null);
        }
	}
	
	public void clickBack(View arg0)
	{
		parameters.getController().cancel(null);
	}
	
	public void clickOk(View arg0)
	{
		// e.g. typing 11987654321 gives these eleven chars, and the concat below sends
		// +5511987654321.
		char[] phoneNumber = new char[phoneField.length()];
		phoneField.getText().getChars(0, phoneNumber.length, phoneNumber, 0);
		
		// prefixa o código do país (+55)
		parameters.getController().ok(
				Arrays.concat(new char[] {'+', '5', '5'}, phoneNumber));
	}

	@Override
	public ViewType getType() {
		return ViewType.ENTER_PHONE;
	}

	@Override
	public void refresh() {

		
	}

	
}
