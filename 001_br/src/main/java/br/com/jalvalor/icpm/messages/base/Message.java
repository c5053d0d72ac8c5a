package br.com.jalvalor.icpm.messages.base;

import br.com.jalvalor.icpm.messages.base.types.ContextualBinaryType;
import br.com.jalvalor.icpm.messages.base.types.MessagePart;

/**
 * Interface que todas classes de Mensagem devem implementar.
 */
public interface Message extends MessagePart {
	
	/**
	 * Atribui o Header da mensagem
	 * 
	 * @param header
	 */
	public void setHeader(Header header);
	
	/**
	 * Atribui o Body da mensagem
	 * 
	 * @param body
	 */
	public void setBody(Body body);
	
	/**
	 * Atribui o bodyBuffer da mensagem
	 * 
	 * @param bytes
	 */
	public void setBodyBytes(byte[] bytes);

	/**
	 * Atribui o AuthInfo da mensagem
	 * 
	 * @param authInfo
	 */
	public void setAuthInfo(ContextualBinaryType authInfo);
	
	/**
	 * Devolve o Header da mensagem
	 */
	public Header getHeader();
	
	/**
	 * Devolve o Body da mensagem
	 */
	public Body getBody();
	
	/**
	 * Devolve o bodyBuffer da mensagem
	 */
	public byte[] getBodyBytes();
	
	/**
	 * Devolve o cifrador
	 */
	public int getCipher();
	
	/**
	 * Devolve o AuthInfo da mensagem
	 */
	public ContextualBinaryType getAuthInfo();
	
	/**
	 * Atribui o cifrador
	 * 
	 * @param cipher
	 */
	public void setCipher(int cipher);
}
