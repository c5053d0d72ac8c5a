/*
 * Holds the old, new and confirmation password arrays for a password change, reusing the two
 * fields of ChoosePasswordReturn.
 */
package br.com.jalvalor.icpm.mobile.view;

import esec.util.Arrays;

/**
 * Information storage for changing password process
 */
public final class ChangePasswordReturn extends ChoosePasswordReturn {

	public final char[] oldPassword; 

	public ChangePasswordReturn(char[] newPassword, char[] confirmation, char[] oldPassword) {
		super(newPassword, confirmation);
		this.oldPassword = oldPassword;
	}
	
	/**
	 * Also passes the old password to Arrays.fill, which the parent's version leaves out.
	 */
	public void clearPassword() {
		Arrays.fill(password,'0');
		Arrays.fill(oldPassword,'0');
		Arrays.fill(confirmation, '0');
	}
}
