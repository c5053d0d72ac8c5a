/*
 * Callbacks that CDI.notifyListeners fires when a context starts or ends.
 */
package br.com.jalvalor.icpm.mobile.cdi;

public interface ContextChangeListener {
	void onContextEnded(IContext context);
	void onContextStarted(IContext context);
}
