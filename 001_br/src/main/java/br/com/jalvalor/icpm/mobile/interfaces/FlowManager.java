package br.com.jalvalor.icpm.mobile.interfaces;

import br.com.jalvalor.icpm.mobile.listeners.FlowHandler;
import br.com.jalvalor.icpm.mobile.listeners.ResultListener;

/**
 * Core (inner) interface implemented by the class that creates features on the
 * platform. This interface should be used by the features when they are started
 * and when they finished their jobs.
 * 
 * @see FlowHandler
 */
public interface FlowManager extends FlowHandler {

    /**
     * Start a process.
     * 
     * @param clazz
     *            The flow class.
     * @param listener
     *            The result listener.
     */
    void startFlow(Class clazz, ResultListener listener);

    /**
     * Same as the two-argument form plus a parameters object. It is typed Object, so no type is
     * checked at compile time.
     */
    void startFlow(Class messageFlow, ResultListener listener, Object parameters);

}
