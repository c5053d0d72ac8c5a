package br.com.jalvalor.icpm.mobile.platform;

import br.com.jalvalor.icpm.mobile.view.IcpmView;
import br.com.jalvalor.icpm.mobile.view.ViewAnimation;
import br.com.jalvalor.icpm.mobile.view.ViewParameters;
import br.com.jalvalor.icpm.mobile.view.ViewType;

/**
 * Fabrica para gerenciamento das telas do ICP Mobile.
 */
public interface ViewFactory {
		
	/**
	 * Metodo que verifica se a View ja foi alocada no View Manager.
	 * 
	 * @param viewType Tipo da View que deve ser checada.
	 * @return Retorna True se ja foi incluida ou False caso contrario.
	 */
	boolean hasView(ViewType viewType);
	
	/**
	 * Metodo que empilha uma View baseado em seu tipo e exibe-a para o usuario.
	 * 
	 * @param viewType Tipo da View que deve ser empilhada.
	 * @param params Parametro de entrada que sera repassado para a nova View.
	 * @param animation Animacao da nova View com a que esta sendo substituida.
	 */
	void pushView(ViewType viewType, ViewParameters params, ViewAnimation animation);
	
	/**
	 * Metodo que talvez deva ser implementado, mas dependendo do dispositivo, 
	 * nao tem a necessidade.
	 * 
	 * @param viewType Tipo da View que deve ser refresh.
	 * @param params Parametro de entrada.
	 */
	void refresh(ViewType viewType, ViewParameters params);
	
	/**
	 * Metodo que desempilha uma View da pilha e restaura a View abaixo para o usuario.
	 */
	void popView();
		
	/**
	 * Metodo que retorna uma referencia da View que esta sendo exibida ao usuario.
	 * 
	 * @return Retorna a View que esta sendo exibida.
	 */
	IcpmView getCurrentView();
	
	/**
	 * Metodo que retorna o tipo da View que esta sendo exibida ao usuario.
	 * 
	 * @return Retorna o tipo da View que esta sendo exibida.
	 */
	ViewType getCurrentViewType();
		
}
