package br.com.jalvalor.icpm.mobile.platform;

import br.com.jalvalor.icpm.mobile.persistence.Store;

/**
 * Fabrica para o armazenamento (record stores) no device nos diversos dispositivos.
 */
public interface StoreFactory {
	
	/**
	 * Metodo que checa se a store existe.
	 * 
	 * @param modelClass Classe que representa o modelo que o store armazena.
	 * @return Retorna True se o store existe ou False se ele ainda nao foi criado.
	 */
	boolean hasStore(Class modelClass);
	
	/**
	 * Recupera o store.
	 * 
	 * @param modelClass Classe que representa o modelo que o store armazena.
	 * @return Instancia do store.
	 */
	Store getStore(Class modelClass);
	
	/**
	 * Metodo que atualiza o store de uma versao para outra.
	 * @param oldVersion Versao anterior do store.
	 * @param currentVersion Versao atualizada do store.
	 */
	void upgrade(int oldVersion, int currentVersion);

}
