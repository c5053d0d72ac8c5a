/*
 * Reformats an editable field's text through a token generator after each edit, using a
 * LongTokenGenerator unless another generator is supplied.
 */
package br.com.jalvalor.icpm.android.view;

import android.text.Editable;
import android.text.TextWatcher;

import esec.util.token.BaseTokenGenerator;
import esec.util.token.LongTokenGenerator;

public class TokenWatcher implements TextWatcher {

	BaseTokenGenerator generator;
	
	public TokenWatcher() {
		generator = new LongTokenGenerator();
	}
	
	public TokenWatcher(BaseTokenGenerator generator) {
		this.generator = generator;
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		String str = s.toString();
		
		// Replacing the Editable inside afterTextChanged fires this method again; the isMasked
		// check is what stops that from repeating once the text is masked.
		if(!generator.isMasked(str)) {
			String maskedString = generator.mask(str);
			s.replace(0, s.length(), maskedString);
		}
	}
}
