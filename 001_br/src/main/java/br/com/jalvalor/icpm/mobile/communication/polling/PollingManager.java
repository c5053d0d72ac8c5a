package br.com.jalvalor.icpm.mobile.communication.polling;

import br.com.jalvalor.icpm.mobile.listeners.MessageHandler;
import br.com.jalvalor.icpm.mobile.listeners.ResultListener;

/**
 * Polls the servers for messages addressed to the device.
 */
public interface PollingManager {

	void start(MessageHandler handler, ResultListener pollingListener);

	void restart(MessageHandler handler, ResultListener pollingListener);

	void refresh();

	void stop();

}
