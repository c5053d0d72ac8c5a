/*
 * A result listener that only logs: a debug entry when a send succeeds, and an error entry with
 * the exception when it fails.
 */
package br.com.jalvalor.icpm.mobile.communication;

import br.com.jalvalor.icpm.mobile.listeners.ResultListener;
import br.com.jalvalor.icpm.mobile.log.Log;

public class LogListener implements ResultListener {

	@Override
	public void onFinished(Object returnValue) {
		Log.debug(this, "send() succeeded.", null);
	}
	
	@Override
	public void onFailed(Exception exception) {
		Log.error(this, "send() failed.", exception);
	}

}
