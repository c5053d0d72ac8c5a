package br.com.jalvalor.icpm.mobile.communication;

import br.com.jalvalor.icpm.common.EsecEnum;

/**
 * Used by the communication subsystem to describe
 * the output connectors to use when sending a message.
 * 
 *
 */
public final class SendMode extends EsecEnum {
	
	public static final SendMode ONLY_HTTP = new SendMode(0, "ONLY_HTTP");
	
	public static final SendMode ONLY_SMS = new SendMode(1, "ONLY_SMS");
	
	public static final SendMode BOTH = new SendMode(2, "BOTH");
	
	/**
	 * Get a SendMode object based on its ordinal value.
	 * 
	 * @param ordinal integer describing the desired SendMode
	 * @return SendMode object 
	 */
	public static SendMode of(int ordinal) {
		// Any value other than 0, 1 or 2 throws IllegalArgumentException; null is never returned.
		switch(ordinal) {
		case ONLY_HTTP_ORDINAL:
			return ONLY_HTTP;
		case ONLY_SMS_ORDINAL:
			return ONLY_SMS;
		case BOTH_ORDINAL:
			return BOTH;
		default:
			throw new IllegalArgumentException("Unknown ordinal: " + ordinal);
		}
	}
	
	/**
	 * Get a SendMode by name.
	 * 
	 * @param name the enums name
	 * @return SendMode object 
	 */
	public static SendMode of(String name) {
		// Exact, case-sensitive match; a null name throws NullPointerException.
		if (name.equals(ONLY_HTTP.name))
			return ONLY_HTTP;
		if (name.equals(ONLY_SMS.name))
			return ONLY_SMS;
		if (name.equals(BOTH.name))
			return BOTH;
		throw new IllegalArgumentException("Unknown name: " + name);
	}
	
	/**
	 * Private, so the three constants are the only instances and can be compared by identity.
	 */
	private SendMode(int ordinal, String name) {
		super(ordinal, name);
	}
	/**
	 * size and the ordinal constants must stay in step with the instances above, since of(int)
	 * switches on these constants.
	 */
	public static final int size = 3;
	public static final int ONLY_HTTP_ORDINAL = 0;
	public static final int ONLY_SMS_ORDINAL = 1;
	public static final int BOTH_ORDINAL = 2;
	@Override
	public String toString() {
		return "SendMode [ordinal = " + ordinal + ", name = " + name + "]";
	}
	

}
