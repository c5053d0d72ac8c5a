/*
 * Defines the fields an import request must supply and builds its document from them. Subclasses
 * read each field from their own body type, and getDocument calls the subclass's getData,
 * getTemplateId and getTemplateParams.
 */
package br.com.jalvalor.icpm.mobile.wrappers;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.body.basic.DataType;
import br.com.jalvalor.icpm.messages.entities.header.basic.AuthAlgorithm;
import br.com.jalvalor.icpm.messages.entities.template.TemplateParams;
import br.com.jalvalor.icpm.mobile.document.DocumentHelper;
import br.com.jalvalor.icpm.mobile.document.IcpmDocument;
import br.com.jalvalor.icpm.mobile.exceptions.TemplateException;
import br.com.jalvalor.icpm.mobile.interfaces.RecordManager;

public abstract class ImportDesktopCertMsgWrapper extends InputMsgWrapper {

	public ImportDesktopCertMsgWrapper(Message message) {
		super(message);
	}

	/**
	 * Like the HSM PIN path, this passes an empty AP name, zero cost and false, but it hands over
	 * the subclass's data bytes instead of null.
	 */
	public IcpmDocument getDocument(RecordManager recordManager) throws TemplateException {
		return DocumentHelper.createDoc(getServerId(), "", 0., false, getData(), getTemplateId(),
				getTemplateParams(), recordManager);
	}

	/* Import Desktop Certificate interface */
	public abstract byte[] getPrivateKey();

	public abstract byte[] getData();

	public abstract short getTemplateId();

	public abstract TemplateParams getTemplateParams();

	public abstract DataType getDataType();

	public abstract AuthAlgorithm getAlgorithm();
}
