/*
 * Starts a flow from either a Message paired with its stored InputMsgRecord, which may throw
 * MessageTypeException, or an InternalErrorException; both overloads take a ResultListener.
 */
package br.com.jalvalor.icpm.mobile.listeners;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.base.exceptions.MessageTypeException;
import br.com.jalvalor.icpm.mobile.exceptions.InternalErrorException;
import br.com.jalvalor.icpm.mobile.model.InputMsgRecord;

public interface FlowHandler {
    void startFlow(Message message, InputMsgRecord msgRecord, final ResultListener controller) throws MessageTypeException;

    void startFlow(InternalErrorException th, ResultListener controller);
}
