/*
 * Decrypts the decoded message in the SECURITY stage using the symmetric key stored for the
 * message's server, then passes control on; any failure aborts the chain with a decipher error.
 */
package br.com.jalvalor.icpm.mobile.interceptors;

import br.com.jalvalor.icpm.messages.entities.util.MessageCodec;
import br.com.jalvalor.icpm.mobile.cdi.CDI;
import br.com.jalvalor.icpm.mobile.exceptions.InternalErrorException;
import br.com.jalvalor.icpm.mobile.interfaces.RecordManager;
import br.com.jalvalor.icpm.mobile.log.Log;
import br.com.jalvalor.icpm.mobile.model.ServerRecord;
import br.com.jalvalor.icpm.mobile.wrappers.InputMsgWrapper;

import esec.security.Key;
import esec.security.RawKey;
import esec.util.ResourceBundle;

public class DecipherInterceptor extends AbstractDecipherInterceptor
{

	private RecordManager recordManager = CDI.inject(RecordManager.class);

	public void onMessage()
	{
		try
		{
			Log.trace(this, "Begin decipher message...");

			// The server id comes from the already decoded message, so this needs the DECODE stage
			// (0) to have run before SECURITY (2).
			Key secretKey = new RawKey("HMac", getSecretKey(InputMsgWrapper.serverIdOf(chain.getMessage())));

			MessageCodec codec = new MessageCodec();
			codec.decrypt(chain.getMessage(), secretKey);

			Log.trace(this, "End decipher message.");
			chain.callNext();
		}
		catch (Exception e)
		{
			Log.error(this, "Error decipher message.", e);
			chain.abort(new InternalErrorException(ResourceBundle.get(
					"internal_error.message.cant_decipher_message"), false, e));
		}
	}

	/**
	 * Looks up the server record by id; if none is found, the call on the result throws and
	 * onMessage aborts.
	 */
	private byte[] getSecretKey(int serverId)
	{
		ServerRecord record = (ServerRecord) recordManager.query(ServerRecord.class).where(
				ServerRecord.SERVER_ID).eq(serverId).uniqueResult();

		return record.getSecretKey();
	}
}
