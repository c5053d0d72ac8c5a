/*
 * Raised for a message version outside the supported range; the message states both bounds and
 * carries no cause.
 */
package br.com.jalvalor.icpm.messages.base.exceptions;

public class MessageVersionException extends MessageException {
	
	private static final long serialVersionUID = -7619485078461347034L;
	
	public MessageVersionException(int minSupportedVersion, int maxSupportedVersion) {
		super("Unsupported message version. " + "minSupportedVersion =  " + minSupportedVersion + ", maxSupportedVersion = " + maxSupportedVersion, null);
	}
}
