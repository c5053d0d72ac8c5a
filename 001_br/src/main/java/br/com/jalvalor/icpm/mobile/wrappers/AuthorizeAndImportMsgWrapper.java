/*
 * Supplies the import fields that ImportDesktopCertMsgWrapper declares abstract by reading them
 * from an AuthorizeAndImportRequestBody, so the parent's getDocument builds its document from this
 * body's data, template id and parameters. Each getter casts the body again and keeps no state of
 * its own.
 */
package br.com.jalvalor.icpm.mobile.wrappers;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.body.AuthorizeAndImportRequestBody;
import br.com.jalvalor.icpm.messages.entities.body.basic.DataType;
import br.com.jalvalor.icpm.messages.entities.header.basic.AuthAlgorithm;
import br.com.jalvalor.icpm.messages.entities.template.TemplateParams;

public class AuthorizeAndImportMsgWrapper extends ImportDesktopCertMsgWrapper {

	public AuthorizeAndImportMsgWrapper(Message message) {
		super(message);
	}

	@Override
	public byte[] getPrivateKey() {
		return ((AuthorizeAndImportRequestBody) getBody()).getPrivateKey().getValue();
	}

	@Override
	public byte[] getData() {
		return ((AuthorizeAndImportRequestBody) getBody()).getData().getValue();
	}

	@Override
	public short getTemplateId() {
		// The cast to short makes the body's template id value fit the signature declared by the
		// parent class.
		return (short) ((AuthorizeAndImportRequestBody) getBody()).getTemplateId().getValue();
	}

	@Override
	public TemplateParams getTemplateParams() {
		return ((AuthorizeAndImportRequestBody) getBody()).getTemplateParams();
	}

	@Override
	public DataType getDataType() {
		return ((AuthorizeAndImportRequestBody) getBody()).getDataType();
	}

	@Override
	public AuthAlgorithm getAlgorithm() {
		return ((AuthorizeAndImportRequestBody) getBody()).getAlgorithm();
	}

}
