/*
 * Encode error raised when an ENUMERATED value is missing from its allowed list; the message lists
 * every allowed value.
 */
package br.com.jalvalor.icpm.messages.base.exceptions;

import esec.util.Arrays;

public class MessageEncodeEnumException extends MessageEncodeException {

	private static final long serialVersionUID = 8803050252140872467L;

	public MessageEncodeEnumException(String className, int value, int[] allValues) {
		super("The enum " + className + " doesn't have a value " + value + ". This class has " + Arrays.toString(allValues) + ".");
	}
}
