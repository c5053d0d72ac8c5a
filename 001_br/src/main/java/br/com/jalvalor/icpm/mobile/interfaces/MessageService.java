package br.com.jalvalor.icpm.mobile.interfaces;

import br.com.jalvalor.icpm.mobile.cdi.IBean;
import br.com.jalvalor.icpm.mobile.listeners.FlowHandler;
import br.com.jalvalor.icpm.mobile.listeners.MessageHandler;

public interface MessageService extends MessageHandler, IBean {

    /**
     * Takes the FlowHandler this service works with.
     */
    void init(FlowHandler flowHandler);

    /**
     * Processes next message of the queue.
     * 
     * @return true if something was processed, otherwise false.
     */
    boolean processNext(boolean async);

    /**
     * Checks the size of the current queue.
     * 
     * @return The queue size.
     */
    int getQueueSize();

    /**
     * Empties the queue whose size getQueueSize reports.
     */
    void clearQueue();

}
