/*
 * Takes raw message bytes, either to queue them or to process them; processing may throw
 * MessageException.
 */
package br.com.jalvalor.icpm.mobile.listeners;

import br.com.jalvalor.icpm.messages.base.exceptions.MessageException;

public interface MessageHandler {
    void addMessageToQueue(byte[] message);

    void processMessage(byte[] inputMsg, boolean addToQueue) throws MessageException;
}
