/*
 * Callbacks for a network exchange: sending progress with a Pausable handle, completion, a
 * received Message, or a NetworkException.
 */
package br.com.jalvalor.icpm.mobile.listeners;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.mobile.exceptions.NetworkException;

public interface NetworkListener {
    void onSending(int total, boolean refresh, Pausable pauser);

    void onSent();

    void onReceive(Message message);

    void onError(NetworkException e);
}
