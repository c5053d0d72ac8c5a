/*
 * Acknowledges an incoming message in the HANDLE stage by sending the server an ack response that
 * echoes the request's type and transaction id, then continues the chain. Any failure, including a
 * non-numeric configured user id, aborts the chain.
 */
package br.com.jalvalor.icpm.mobile.interceptors;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.IcpmMessage;
import br.com.jalvalor.icpm.messages.entities.body.AckResponseBody;
import br.com.jalvalor.icpm.messages.entities.header.MobileHeader;
import br.com.jalvalor.icpm.mobile.cdi.CDI;
import br.com.jalvalor.icpm.mobile.config.ConfigOption;
import br.com.jalvalor.icpm.mobile.exceptions.InternalErrorException;
import br.com.jalvalor.icpm.mobile.interfaces.Communicator;
import br.com.jalvalor.icpm.mobile.interfaces.ConfigService;
import br.com.jalvalor.icpm.mobile.log.Log;
import br.com.jalvalor.icpm.mobile.wrappers.InputMsgWrapper;

public class HandleAckInterceptor extends AbstractHandleInterceptor
{

	private ConfigService configService = CDI.inject(ConfigService.class);
	private Communicator communicator = CDI.inject(Communicator.class);

	public void onMessage()
	{
		try
		{
			Log.trace(this, "Begin handle ack...");

			int reqType = InputMsgWrapper.typeOf(chain.getMessage()).getValue();
			// The same transaction id is put in both the ack header and the ack body.
			long transactionId = InputMsgWrapper.transactionIdOf(chain.getMessage());

			Message ackMessage = new IcpmMessage(new MobileHeader(
					8, 1,
					reqType, transactionId, getUserId(), null),
					new AckResponseBody(transactionId));

			// The ack is addressed by the incoming message's server id, so it goes to the server
			// that sent the request.
			communicator.sendQuietly(ackMessage,
					InputMsgWrapper.serverIdOf(chain.getMessage()));

			Log.trace(this, "End handle ack.");
			chain.callNext();
		}
		catch (Exception e)
		{
			Log.error(this, "Error handle ack.", e);
			chain.abort(new InternalErrorException("Error on ack interceptor message.", false, e));
		}
	}

	private long getUserId()
	{
		return Long.parseLong(configService.get(ConfigOption.USER_ID));
	}
}
