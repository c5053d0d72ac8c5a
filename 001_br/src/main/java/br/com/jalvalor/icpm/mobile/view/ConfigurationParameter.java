/*
 * Pairs a send mode with an SMS-confirmation flag for configuration screens; both fields are
 * final, and confirmSms is a boxed Boolean that may also be null.
 */
package br.com.jalvalor.icpm.mobile.view;

import br.com.jalvalor.icpm.mobile.communication.SendMode;

/**
 * Screen parameters for configuration processes.
 */
public class ConfigurationParameter {

	public final SendMode sendMode;
	public final Boolean confirmSms;

	public ConfigurationParameter(SendMode sendMode, Boolean confirmSms) {
		this.sendMode = sendMode;
		this.confirmSms = confirmSms;
	}
	
	@Override
	public String toString() {
		return "ConfigurationParameter [sendMode=" + sendMode + ", confirmSms=" + confirmSms + "]";
	}
}
