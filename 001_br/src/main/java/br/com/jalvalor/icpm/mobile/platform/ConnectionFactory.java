package br.com.jalvalor.icpm.mobile.platform;

import br.com.jalvalor.icpm.mobile.communication.HttpOutputConnection;
import br.com.jalvalor.icpm.mobile.communication.SmsOutputConnection;

/**
 * Classe que cria as conexoes para o ICP Mobile.
 */
public interface ConnectionFactory {

	/**
	 * Verifica a disponibilidade de internet no disposivel.
	 */
	public boolean hasInternet();
	
	/**
	 * Recupera a instancia de comunicacao SMS.
	 */
	public SmsOutputConnection getSmsOutputConnection();
	
	/**
	 * Recupera uma instancia de comunicacao HTTP.
	 */
	public HttpOutputConnection getHttpOutputConnection();
	
	/**
	 * Metodo que inicializa o HTTP.
	 */
	public void initHttpClient();
	
	/**
	 * Metodo que libera os recursos de HTTP.
	 */
	public void releaseHttpClient();
	
}
