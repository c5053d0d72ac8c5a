/*
 * Decode error raised when a CHOICE index read from the stream matches no alternative; it carries
 * no cause.
 */
package br.com.jalvalor.icpm.messages.base.exceptions;

public class MessageDecodeChoiceException extends MessageDecodeException {

	private static final long serialVersionUID = 8803050252140872467L;

	public MessageDecodeChoiceException(String choiceClassName, int choiceIndex) {
		super("The choice " + choiceClassName + " doesn't have a element with index " + choiceIndex, null);
	}
}
