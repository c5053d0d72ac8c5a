package br.com.jalvalor.icpm.mobile.flow;

import br.com.jalvalor.icpm.mobile.cdi.IContext;
import br.com.jalvalor.icpm.mobile.listeners.ResultListener;
import br.com.jalvalor.icpm.mobile.model.InputMsgRecord;
import br.com.jalvalor.icpm.mobile.wrappers.InputMsgWrapper;

/**
 * <b>Flow</b> é toda seqüência de passos a dar para cumprir um determinado
 * objetivo utilizando a interface gráfica.
 */
public interface Flow extends IContext {

	/**
	 * Called by the manager right after construction and before start. The wrapper and record are
	 * null for flows not started from a message.
	 */
	void configure(InputMsgWrapper wrapper, InputMsgRecord record,
			ResultListener listener);

	/**
	 * Termina o fluxo por expiração.
	 */
	public void endByExpiration();

	/**
	 * Mensagem do ICPM com dados para serem processados no fluxo.
	 */
	InputMsgWrapper getWrapper();

	/**
	 * Retorna referência para o listener que recebeu a notificação ao final
	 * desse fluxo.
	 * 
	 * @return listener que recebeu a notificação ao final desse fluxo.
	 */
	ResultListener getListener();

	/**
	 * @return Objeto que armazena a mensagem de entrada no banco local.
	 */
	InputMsgRecord getRecord();
}
