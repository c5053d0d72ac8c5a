/*
 * Unchecked error for a character that is missing from an alphabet, or for an alphabet index that
 * falls outside the range 0 to length.
 */
package br.com.jalvalor.icpm.messages.base.exceptions;

import esec.lang.EsecRuntimeException;

public class BaseStringException extends EsecRuntimeException {

	private static final long serialVersionUID = 8803050252140872467L;

	public BaseStringException(int length) {
		super("The indexOfAlphabet must be between 0 and " + length + ".");
	}

	public BaseStringException(char c, String alphabet) {
		super("This character " + c + " is not present in alphabet. [ALPHABET = " + alphabet + "]");
	}
}
