/*
 * Runs a message through interceptors sorted by stage, sharing the raw bytes, the decoded message
 * and the input record among them. Each interceptor calls callNext to pass control on, or abort to
 * end the run. After the last one, the listener receives the chain itself.
 */
package br.com.jalvalor.icpm.mobile.interceptors;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.mobile.exceptions.InternalErrorException;
import br.com.jalvalor.icpm.mobile.listeners.ResultListener;
import br.com.jalvalor.icpm.mobile.model.InputMsgRecord;

import java.util.Vector;


public class InterceptorChain
{
	private Message message;

	private Vector interceptors = new Vector();
	/**
	 * Index of the interceptor now running: -1 before the first callNext, and never reset here.
	 */
	private int cursor = -1;

	private ResultListener listener;

	private byte[] messageBytes;

	private InputMsgRecord record;

	public InterceptorChain()
	{
	}

	public InterceptorChain(ResultListener listener, byte[] bytes,
			InputMsgRecord record)
	{
		this.listener = listener;
		this.messageBytes = bytes;
		this.record = record;
	}

	public void addInterceptor(Interceptor newInterceptor)
	{
		int insertStage = newInterceptor.getStage();

		int index = 0;
		for (; index < interceptors.size(); index++)
		{
			Interceptor interceptor = (Interceptor) interceptors
					.elementAt(index);
			// The test is strictly greater, so a new interceptor goes after existing ones of the
			// same stage: stages 0,1,1,3 plus a 1 gives 0,1,1,1,3.
			if (interceptor.getStage() > insertStage)
			{
				break;
			}
		}

		interceptors.insertElementAt(newInterceptor, index);

		newInterceptor.setChain(this);
	}

	public void removeInterceptor(Interceptor interceptor)
	{
		interceptors.removeElement(interceptor);
	}

	public void callNext()
	{
		cursor++;
		if (cursor < interceptors.size())
		{
			Interceptor interceptor = (Interceptor) interceptors
					.elementAt(cursor);
			interceptor.onMessage();
		}
		else
		{
			// Reached on the callNext after the last interceptor; the listener must be set, since
			// the no-arg constructor leaves it null.
			listener.onFinished(this);
		}
	}

	public void abort(InternalErrorException exception)
	{
		listener.onFailed(exception);
	}

	public byte[] getMessageBytes()
	{
		return messageBytes;
	}

	public void setMessageBytes(byte[] messageBytes)
	{
		this.messageBytes = messageBytes;
	}

	public Message getMessage()
	{
		return message;
	}

	public void setMessage(Message message)
	{
		this.message = message;
	}

	public InputMsgRecord getRecord()
	{
		return record;
	}

	public void setRecord(InputMsgRecord record)
	{
		this.record = record;
	}

	public ResultListener getListener()
	{
		return listener;
	}

	public void setListener(ResultListener listener)
	{
		this.listener = listener;
	}

}
