/*
 * Declares application lifecycle hooks for loading, polling, the push-start flag and flow ending.
 */
package br.com.jalvalor.icpm.mobile.platform;

public interface IcpmApplication {

	void load();
	
	void startPolling();
	
	void stopPolling();
	
	void setStartedByPush(boolean isStartedByPush);
	
	boolean wasStartedByPush();
	
	void setFlowEnding(boolean active);
	
}
