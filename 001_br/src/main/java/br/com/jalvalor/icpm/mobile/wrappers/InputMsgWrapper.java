package br.com.jalvalor.icpm.mobile.wrappers;

import br.com.jalvalor.icpm.messages.base.Body;
import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.base.types.IntegralType;
import br.com.jalvalor.icpm.messages.entities.header.ServerHeader;
import br.com.jalvalor.icpm.messages.entities.simple.TransactionId;
import br.com.jalvalor.icpm.mobile.model.InputMsgRecord;
import br.com.jalvalor.icpm.mobile.model.ProcessStatus;

/**
 * Pairs a received message with its stored record. The record stays null until setRecord is
 * called. getStatus and setStatus dereference it, so subclasses without a record override both.
 */
public abstract class InputMsgWrapper {

	protected InputMsgRecord record;
	protected Message message;

	public InputMsgWrapper(Message message) {
		this.message = message;
	}

	/**
	 * This method returns the ServerHeader of specified message
	 * 
	 * @return null if message is null, otherwise the header cast to ServerHeader
	 */
	public static ServerHeader headerOf(Message message) {
		// Wrappers built without a message reach this with null.
		if (message == null)
			return null;
		return (ServerHeader) message.getHeader();
	}

	/**
	 * This method returns the TransactionId of specified message
	 * 
	 * @return -1 if the header has no transaction id, otherwise its value
	 */
	public static long transactionIdOf(Message message) {
		TransactionId tid = headerOf(message).getTransactionId();
		return tid == null ? -1 : tid.getLong();

	}

	/**
	 * This method returns the Type of specified message
	 */
	public static IntegralType typeOf(Message message) {
		return headerOf(message).getType();
	}

	/**
	 * This method returns the Server Id of specified message
	 */
	public static int serverIdOf(Message message) {
		// Requires a message whose header carries server info and a server id.
		return headerOf(message).getServerInfo().getServerId().getValue();
	}

	public ServerHeader getHeader() {
		return headerOf(this.message);
	}

	public long getTransactionId() {
		return transactionIdOf(this.message);
	}

	public IntegralType getType() {
		return typeOf(this.message);
	}

	public int getServerId() {
		return serverIdOf(this.message);
	}

	public ProcessStatus getStatus() {
		return record.getStatus();
	}

	public void setStatus(ProcessStatus status) {
		record.setStatus(status);
	}

	protected Body getBody() {
		return message.getBody();
	}

	public Message getMessage() {
		return message;
	}

	public void setMessage(Message message) {
		this.message = message;
	}

	public InputMsgRecord getRecord() {
		return record;
	}

	public void setRecord(InputMsgRecord record) {
		this.record = record;
	}

}
