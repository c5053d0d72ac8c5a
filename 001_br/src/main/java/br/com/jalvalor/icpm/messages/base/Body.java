package br.com.jalvalor.icpm.messages.base;

import br.com.jalvalor.icpm.messages.base.types.MessagePart;

/**
 * Interface que todas classes de Body devem implementar.
 */
public interface Body extends MessagePart {
    
}
