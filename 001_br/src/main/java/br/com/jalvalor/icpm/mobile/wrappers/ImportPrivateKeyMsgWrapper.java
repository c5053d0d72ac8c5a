/*
 * Implements ImportDesktopCertMsgWrapper over an ImportPrivateKeyRequestBody. It has the same
 * accessors as the authorize-and-import wrapper but casts to a different body type, so the
 * inherited getDocument works for either request.
 */
package br.com.jalvalor.icpm.mobile.wrappers;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.body.ImportPrivateKeyRequestBody;
import br.com.jalvalor.icpm.messages.entities.body.basic.DataType;
import br.com.jalvalor.icpm.messages.entities.header.basic.AuthAlgorithm;
import br.com.jalvalor.icpm.messages.entities.template.TemplateParams;

public class ImportPrivateKeyMsgWrapper extends ImportDesktopCertMsgWrapper {

	public ImportPrivateKeyMsgWrapper(Message message) {
		super(message);
	}

	@Override
	public byte[] getPrivateKey() {
		return ((ImportPrivateKeyRequestBody) getBody()).getPrivateKey().getValue();
	}

	@Override
	public byte[] getData() {
		return ((ImportPrivateKeyRequestBody) getBody()).getData().getValue();
	}

	@Override
	public short getTemplateId() {
		// The cast to short makes the body's template id value fit the signature declared by the
		// parent class.
		return (short) ((ImportPrivateKeyRequestBody) getBody()).getTemplateId().getValue();
	}

	@Override
	public TemplateParams getTemplateParams() {
		return ((ImportPrivateKeyRequestBody) getBody()).getTemplateParams();
	}

	@Override
	public DataType getDataType() {
		return ((ImportPrivateKeyRequestBody) getBody()).getDataType();
	}

	@Override
	public AuthAlgorithm getAlgorithm() {
		return ((ImportPrivateKeyRequestBody) getBody()).getAlgorithm();
	}
}
