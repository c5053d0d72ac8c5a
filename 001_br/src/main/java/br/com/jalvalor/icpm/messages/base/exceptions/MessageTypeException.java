/*
 * MessageException subtype for errors about message type, carrying a message and a cause.
 */
package br.com.jalvalor.icpm.messages.base.exceptions;

public class MessageTypeException extends MessageException {
    
    private static final long serialVersionUID = 1L;
    
    public MessageTypeException(String message, Throwable t) {
        super(message,t);
    }
}
