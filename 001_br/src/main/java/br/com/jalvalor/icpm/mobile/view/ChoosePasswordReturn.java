/*
 * Holds a chosen password and its confirmation as char arrays, stored as given rather than copied.
 */
package br.com.jalvalor.icpm.mobile.view;

import esec.util.Arrays;

/**
 * Information storage for choose password process
 */
public class ChoosePasswordReturn {

	public final char[] password; 
	public final char[] confirmation;
	
	public ChoosePasswordReturn(char[] password, char[] confirmation) {
		this.password = password;
		this.confirmation = confirmation;
	}
	
	/**
	 * Subclasses holding more arrays override this to cover them too.
	 */
	public void clearPassword() {
		Arrays.fill(password,'0');
		Arrays.fill(confirmation, '0');
	}
}
