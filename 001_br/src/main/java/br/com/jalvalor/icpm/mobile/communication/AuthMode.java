package br.com.jalvalor.icpm.mobile.communication;

/**
 * Modes are plain int constants compared by value.
 */
public class AuthMode {
	
	/** No authentication. */
	public static final int NONE = 0;
	
	/** Authentication using Kaspersky. */
	public static final int KASPERSKY = 2;
	
	
}
