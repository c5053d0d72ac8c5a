/*
 * Builds fault response messages and sends them through a Communicator using sendQuietly. Each
 * public entry point gathers a transaction id, a message type and a server id. It then passes them
 * with an error code to one private builder, which wraps a MobileHeader and a FaultResponseBody
 * into an IcpmMessage.
 */
package br.com.jalvalor.icpm.mobile.communication;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.base.types.IntegralType;
import br.com.jalvalor.icpm.messages.entities.IcpmMessage;
import br.com.jalvalor.icpm.messages.entities.body.FaultResponseBody;
import br.com.jalvalor.icpm.messages.entities.header.MobileHeader;
import br.com.jalvalor.icpm.mobile.interfaces.Communicator;
import br.com.jalvalor.icpm.mobile.wrappers.InputMsgWrapper;

public class FaultCodeDispatcher {

	public static void dispatchInternalErrorFault(Communicator com, long userId, int serverId) {
		// No input message is available here, so the transaction id and message type are sent as
		// -1 with the fixed code 440.
		send(userId, -1, -1, 440, com, serverId);
	}
	
	public static void dispatchUserCancelFault(Communicator com, long userId,
			InputMsgWrapper original, int serverId) {
		// Copies the transaction id and type of the wrapped input, so the fault can be matched to
		// the request being cancelled.
		send(userId, original.getTransactionId(), original.getType().getValue(),
				400, com ,serverId);
	}
	
	public static void dispatchFault(Communicator com, int errorCode, long userId, Message msg) {
		IntegralType msgType = InputMsgWrapper.typeOf(msg);
		send(userId, InputMsgWrapper.transactionIdOf(msg), msgType.getValue(), 
				errorCode, com, InputMsgWrapper.serverIdOf(msg));
	}
	
	private static void send(long userId, long transId, int msgType, int errorCode, 
			Communicator com, int serverId) {
		MobileHeader header = new MobileHeader(8, 
				2, msgType, transId, userId, null);
		FaultResponseBody body = new FaultResponseBody(transId, errorCode);
		Message msg = new IcpmMessage(header, body);
		com.sendQuietly(msg, serverId);
	}
	
}
