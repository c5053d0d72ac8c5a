package br.com.jalvalor.icpm.mobile.communication;

import br.com.jalvalor.icpm.mobile.exceptions.NetworkClientException;
import br.com.jalvalor.icpm.mobile.exceptions.NetworkIoException;
import br.com.jalvalor.icpm.mobile.exceptions.NetworkServerException;

/**
 * Interface para efetuar requisicoes HTTP.
 * Metodo POST (NetworkMessage ou String)
 * Metodo GET
 * Requisicao com autenticacao HTTP basic
 *
 */
public interface HttpOutputConnection {

	/**
	 * Encerra todas as conexoes abertas no momento.
	 */
	public void close();
	
    /**
     * Envia uma requisicao POST
     */
    public NetworkMessage sendPost(String url, String content);
	
	/**
	 * Envia uma requisicao POST.
	 * 
	 * @param url URL para envio da requisicao.
	 * @param message mensagem a ser enviada no corpo da requisicao.
	 * @return resposta da requisicao.
	 * @throws NetworkIoException caso algum erro relacionado a comunicacao ocorra.
	 */
	public NetworkMessage sendPost(String url, NetworkMessage message)
		throws NetworkIoException, NetworkClientException, NetworkServerException;
	
	/**
	 * Envia uma requisicao GET.
	 * 
	 * @param url URL para envio da requisicao.
	 * @return resposta da requisicao.
	 * @throws NetworkIoException caso algum erro relacionado a comunicacao ocorra.
	 */
	public NetworkMessage sendGet(String url)
    	throws NetworkIoException, NetworkClientException, NetworkServerException;
	
	/**
	 * Envia uma requisicao com header de autenticacao HTTP basic.
	 * 
	 * @param url URL para envio da requisicao.
	 * @param user nome do usuario da autenticacao.
	 * @param password senha da autenticacao.
	 * @param message mensagem a ser enviada no corpo da requisicao.
	 * @return resposta da requisicao.
	 */
	public NetworkMessage sendHttpBasic(String url, String user, String password, 
			NetworkMessage message)
		throws NetworkIoException, NetworkClientException, NetworkServerException;
    
    /**
     * Envia uma requisicao HTTPS
     * 
     */
    public HttpsResponse sendHttps(String urlStr);	
	
}
