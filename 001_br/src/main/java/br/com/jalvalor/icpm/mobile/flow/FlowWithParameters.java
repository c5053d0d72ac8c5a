package br.com.jalvalor.icpm.mobile.flow;

import br.com.jalvalor.icpm.mobile.listeners.ResultListener;
import br.com.jalvalor.icpm.mobile.model.InputMsgRecord;
import br.com.jalvalor.icpm.mobile.wrappers.InputMsgWrapper;

/**
 * Interface com métodos específicos para os {@link Flow}s parametrizados
 */
public interface FlowWithParameters {

	/**
	 * Used in place of Flow.configure when the manager is given params. The params object is
	 * passed on exactly as received.
	 */
	void configure(InputMsgWrapper wrapper, InputMsgRecord record,
			ResultListener listener, Object params);
}
