/*
 * Exposes the result listener carried by a flow's parameters.
 */
package br.com.jalvalor.icpm.mobile.interfaces;

import br.com.jalvalor.icpm.mobile.listeners.ResultListener;

public interface FlowParameters {

    public ResultListener getListener();

}
