package br.com.jalvalor.icpm.messages.base;

import br.com.jalvalor.icpm.messages.base.types.IntegralType;
import br.com.jalvalor.icpm.messages.base.types.MessagePart;

/**
 * Interface que todas classes de Header devem implementar
 */
public interface Header extends MessagePart {
    
    /**
     * Devolve o IntegralType que terá o valor da versão do protocolo
     */
    public IntegralType getVersion();
    
    /**
     * Atribui o IntegralType que terá o valor do tipo da mensagem
     */
    public void setType(IntegralType type);
    
    /**
     * Devolve o IntegralType que terá o valor do tipo da mensagem
     */
    public IntegralType getType();
}
