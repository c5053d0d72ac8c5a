/*
 * Carries the send mode and SMS-confirmation flag a configuration screen returns; it has the same
 * shape as ConfigurationParameter, and confirmSms, being a Boolean, can be null.
 */
package br.com.jalvalor.icpm.mobile.view;

import br.com.jalvalor.icpm.mobile.communication.SendMode;

/**
 * Return information for configuration processes.
 */
public class ConfigurationReturn {

	public final SendMode sendMode;
	public final Boolean confirmSms;

	public ConfigurationReturn(SendMode sendMode, Boolean confirmSms) {
		this.sendMode = sendMode;
		this.confirmSms = confirmSms;
	}
	
	@Override
	public String toString() {
		return "ConfigurationReturn [sendMode=" + sendMode + ", confirmSms=" + confirmSms + "]";
	}
}
