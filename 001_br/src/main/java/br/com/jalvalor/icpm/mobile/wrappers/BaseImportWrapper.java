/*
 * Base for import wrappers, each of which must supply the bytes returned by getP12.
 */
package br.com.jalvalor.icpm.mobile.wrappers;

import br.com.jalvalor.icpm.messages.base.Message;

public abstract class BaseImportWrapper extends InputMsgWrapper {

	public BaseImportWrapper(Message message) {
		super(message);
	}

	public abstract byte[] getP12();
}
