/*
 * Returns the service number carried by an activate-service request, casting the wrapped message
 * body to ActivateServiceRequestBody on each call.
 */
package br.com.jalvalor.icpm.mobile.wrappers;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.body.ActivateServiceRequestBody;

public class ActivateServiceMsgWrapper extends InputMsgWrapper {

	public ActivateServiceMsgWrapper(Message message) {
		super(message);
	}

	public int getService() {
		return ((ActivateServiceRequestBody) getBody()).getService().getValue();
	}

}
