package br.com.jalvalor.icpm.android.jalvibex;

/**
 * Actions that can be performed by the JalvibexService.
 */
public enum JalvibexAction {
	/**
	 * Passed to JalvibexService as a Serializable extra under ACTION_EXTRA.
	 */
	SHOW_NOTIFICATION, SEND_REPORT;
}
