/*
 * Feeds the import wrapper the bytes held in the key repository field of a TransferKeyRequestBody.
 */
package br.com.jalvalor.icpm.mobile.wrappers;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.body.TransferKeyRequestBody;

public class TransferKeyRequestWrapper extends BaseImportWrapper
{
	public TransferKeyRequestWrapper(Message msg)
	{
		super(msg);
	}

	@Override
	public byte[] getP12()
	{
		return ((TransferKeyRequestBody) getBody()).getKeyRepository().getValue();
	}

}
