/*
 * Turns the raw bytes held by the chain into a message and stores it on the chain for later
 * stages. It then records the header fields and the raw bytes in the chain's input record. Version
 * errors abort the chain with code 413 and storage errors with code 440. Other exceptions are not
 * caught here.
 */
package br.com.jalvalor.icpm.mobile.interceptors;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.base.exceptions.MessageException;
import br.com.jalvalor.icpm.messages.entities.header.ServerHeader;
import br.com.jalvalor.icpm.messages.entities.simple.TransactionId;
import br.com.jalvalor.icpm.messages.entities.util.MessageCodec;
import br.com.jalvalor.icpm.mobile.cdi.CDI;
import br.com.jalvalor.icpm.mobile.exceptions.InternalErrorException;
import br.com.jalvalor.icpm.mobile.exceptions.RecordException;
import br.com.jalvalor.icpm.mobile.exceptions.RecordNotPersistedException;
import br.com.jalvalor.icpm.mobile.exceptions.RecordWriteException;
import br.com.jalvalor.icpm.mobile.interfaces.RecordManager;
import br.com.jalvalor.icpm.mobile.log.Log;
import br.com.jalvalor.icpm.mobile.model.InputMsgRecord;

import esec.util.ResourceBundle;

public class DecodeInterceptor extends AbstractDecodeInterceptor
{
	private RecordManager recordManager = CDI.inject(RecordManager.class);
	
	public DecodeInterceptor(){
	}
	
	public void onMessage()
	{	
		try
		{
			Log.trace(this, "Begin decoding message...");
			// decode must come first: save reads the header from the message that decode places on
			// the chain.
			decode();

			save();

			Log.trace(this, "End decoding message.");
			chain.callNext();
		}
		catch (MessageException e)
		{
			Log.error(this, "Error decoding the message", e);
			chain.abort(
					new InternalErrorException(
							413, 
							ResourceBundle
								.get("internal_error.message.wrong_message_version"),
							false, e));
		}
		catch (RecordException e)
		{
			Log.error(this, "Error accessing database", e);
			chain
					.abort(new InternalErrorException(
							440, ResourceBundle
									.get("internal_error.message.database_error"),							
							true, e));
		}
	}

	/**
	 * Decodes the header part and then the body with the same codec before handing the message to
	 * the chain.
	 */
	private void decode()
	{

		byte[] messageBytes = chain.getMessageBytes();

		MessageCodec codec = new MessageCodec();
		Message message = codec.decode(messageBytes);
		codec.decodeBody(message);

		Log.debug(this, "Message decoded.");

		chain.setMessage(message);
	}

	private void save() throws RecordNotPersistedException, RecordWriteException
	{

		ServerHeader header = (ServerHeader) chain.getMessage().getHeader();

		InputMsgRecord record = chain.getRecord();
		
		// With no record attached to the chain, nothing is persisted and processing still
		// continues.
		if(record != null){
		
			record.setVersion(header.getVersion().getValue());
			record.setType(header.getType().getValue());
			record.setServerId(header.getServerInfo().getServerId().getValue());
	
			record.setMessage(chain.getMessageBytes());
	
			TransactionId transactionId = header.getTransactionId();
			// The transaction id is optional in the header; when it is absent, the record keeps
			// whatever value it already had.
			if (transactionId != null)
				record.setTransactionId(transactionId.getLong());
	
			recordManager.save(record);
		}
	}
}
