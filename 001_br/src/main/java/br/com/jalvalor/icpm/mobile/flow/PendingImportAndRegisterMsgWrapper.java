/*
 * Wraps a pending import-and-register response so that import flows can read its keystore bytes.
 */
package br.com.jalvalor.icpm.mobile.flow;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.body.PendingImportAndRegisterResponseBody;
import br.com.jalvalor.icpm.mobile.wrappers.BaseImportWrapper;

public class PendingImportAndRegisterMsgWrapper extends BaseImportWrapper {

	public PendingImportAndRegisterMsgWrapper(Message toBeTreated) {
		super(toBeTreated);
	}
	
	@Override
	public byte[] getP12() {
		return ((PendingImportAndRegisterResponseBody)getBody()).getKeystore().getValue();
	}
}
