/*
 * Reads the AP name, template id and template parameters of an HSM PIN request and turns them into
 * a document through DocumentHelper.
 */
package br.com.jalvalor.icpm.mobile.wrappers;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.body.HsmPinRequestBody;
import br.com.jalvalor.icpm.messages.entities.template.TemplateParams;
import br.com.jalvalor.icpm.mobile.document.DocumentHelper;
import br.com.jalvalor.icpm.mobile.document.IcpmDocument;
import br.com.jalvalor.icpm.mobile.exceptions.TemplateException;
import br.com.jalvalor.icpm.mobile.interfaces.RecordManager;

public class HsmPinRequestMsgWrapper extends InputMsgWrapper {

	public HsmPinRequestMsgWrapper(Message message) {
		super(message);
	}

	public String getApName() {
		return ((HsmPinRequestBody) getBody()).getApName().getValue();
	}

	public short getTemplateId() {
		return (short) ((HsmPinRequestBody) getBody()).getTemplateId().getValue();
	}

	public TemplateParams getTemplateParams() {
		return ((HsmPinRequestBody) getBody()).getTemplateParams();
	}

	/**
	 * Builds the document with an empty AP name, a zero cost, the flag false and null data. Only
	 * the server id, template id and params come from the message.
	 */
	public IcpmDocument getDocument(RecordManager recordManager) throws TemplateException {
		return DocumentHelper.createDoc(getServerId(), "", 0., false, null, getTemplateId(),
				getTemplateParams(), recordManager);
	}

}
