/*
 * Queues encoded input messages and processes them one at a time. The head record is peeked and
 * run through an interceptor chain; on success it is handed to the flow handler, and when that
 * flow ends the head is polled off and the next record runs. An empty queue makes the application
 * start polling. Failures are wrapped in an InternalErrorException, which may be shown through a
 * flow or sent as a fault, and the head is saved as DEAD. init must run before messages arrive,
 * because it creates the duplicate-id list; inject supplies the record manager, communicator and
 * config service.
 */
package br.com.jalvalor.icpm.mobile.communication;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.mobile.cdi.CDI;
import br.com.jalvalor.icpm.mobile.config.ConfigOption;
import br.com.jalvalor.icpm.mobile.exceptions.InternalErrorException;
import br.com.jalvalor.icpm.mobile.interceptors.AuthenticateInterceptor;
import br.com.jalvalor.icpm.mobile.interceptors.DecodeInterceptor;
import br.com.jalvalor.icpm.mobile.interceptors.HandleAckInterceptor;
import br.com.jalvalor.icpm.mobile.interceptors.InterceptorChain;
import br.com.jalvalor.icpm.mobile.interceptors.ValidateAetDriverInterceptor;
import br.com.jalvalor.icpm.mobile.interceptors.ValidateCertificateInterceptor;
import br.com.jalvalor.icpm.mobile.interceptors.ValidateDuplicatedInterceptor;
import br.com.jalvalor.icpm.mobile.interceptors.ValidateExpiredInterceptor;
import br.com.jalvalor.icpm.mobile.interfaces.Communicator;
import br.com.jalvalor.icpm.mobile.interfaces.ConfigService;
import br.com.jalvalor.icpm.mobile.interfaces.MessageService;
import br.com.jalvalor.icpm.mobile.interfaces.RecordManager;
import br.com.jalvalor.icpm.mobile.listeners.FlowHandler;
import br.com.jalvalor.icpm.mobile.listeners.ResultListener;
import br.com.jalvalor.icpm.mobile.log.Log;
import br.com.jalvalor.icpm.mobile.model.InputMsgRecord;
import br.com.jalvalor.icpm.mobile.model.ProcessStatus;
import br.com.jalvalor.icpm.mobile.platform.IcpmApplication;

import esec.util.Queue;
import esec.util.ResourceBundle;
import esec.util.concurrent.SynchronousQueue;

import java.util.ArrayList;
import java.util.List;

/**
 * The interface MessageService is responsible for queuing and promoting
 * message processing. All input messages are sent to this
 * class which executes all filters using the InterceptorChain.
 *
 */

public class MessageServiceImpl implements MessageService {
	
	private IcpmApplication app;
	private boolean inited;
	private Queue queue;
	/**
	 * Transaction ids seen so far. The list only grows and clearQueue leaves it alone, so each
	 * positive id is accepted once for the lifetime of this service.
	 */
	private List<Long> messages;
	private RecordManager recordManager;
	private Communicator communicator;
	private FlowHandler handler;
	/**
	 * Counts records handed to a chain; finalizeWithError uses it to decide whether a failure must
	 * be shown.
	 */
	private int processedMsgCount;
	private ConfigService configService;
		
	public MessageServiceImpl() {
		super();
		queue = new SynchronousQueue();
		processedMsgCount = 0;
	}	
	
	/**
	 * Init the MessageService.
	 */
	public synchronized void init(FlowHandler handler) {
		// The guard makes later calls leave the first handler and id list in place.
		if (!inited) {
			inited = true;
			this.handler = handler;
			app = CDI.inject(IcpmApplication.class);
			messages = new ArrayList<Long>();
			
		}

	}

	@Override
	public synchronized void processMessage(byte[] encodedMsg, boolean IsInTheBegin) {
		InputMsgRecord msgRecord = new InputMsgRecord();
		msgRecord.setMessage(encodedMsg);
		addToQueue(msgRecord, true, IsInTheBegin);
	}

	@Override
	public synchronized void addMessageToQueue(byte[] encodedMsg) {
		InputMsgRecord msgRecord = new InputMsgRecord();
		msgRecord.setMessage(encodedMsg);

		if (!validateDuplicateMessage(msgRecord.getTransactionId())){
			queue.offer(msgRecord);
		}
	}
	
	@Override
	public boolean processNext(boolean shift) {
		if (shift && queue.size() > 0) {
			InputMsgRecord rec = (InputMsgRecord) queue.poll();
			Log.debug(this, "Message " + rec.getRowId() + " removed from queue");
		}		
		
		if (queue.size() == 0) {
			Log.debug(this, "No more message to process, input queue is empty.");					
			//start polling
			app.startPolling();
			return false;
		}
			
		processedMsgCount++;
		// The head is peeked rather than polled, so that flowListener and finalizeWithError can
		// still reach it later.
		InputMsgRecord msgRecord = (InputMsgRecord) queue.peek();
		InterceptorChain chain = newDefaultChain(msgRecord);
		chain.callNext();
		return true;
	}
	
	
	@Override
	public int getQueueSize() {
		return queue.size();
	}	
	
	private void addToQueue(InputMsgRecord rec, boolean execute, boolean IsInTheBegin) {
		synchronized(queue) {

			if (!validateDuplicateMessage(rec.getTransactionId())){
				if (IsInTheBegin)
					queue.offerInTheBegin(rec);
				else
					queue.offer(rec);
				
				Log.debug(this, "Message " + rec.getRowId() + " added to queue.");				
				// A size of 1 after inserting means nothing was already being processed, so
				// processing starts now; otherwise the running flow reaches this record through
				// processNext(true).
				if (queue.size() == 1 && execute) {
					processNext(false);
				}				
			}
		}		
	}
	
	/**
	 * Ids of zero or below are never tracked and always pass. A positive id is recorded on first
	 * sight and rejected after that: for example, 15 returns false the first time and true the
	 * second.
	 */
	private boolean validateDuplicateMessage(long transId){
		boolean duplicatedMessage = false;
		if (transId > 0){
			
			if (messages.contains(transId))
				duplicatedMessage = true;
			else 
				messages.add(transId);	
		}
		return duplicatedMessage;
	}
	
	public void clearQueue() {
		queue.clear();
	}
	
	//Callback receiving the interceptor chain result
	private ResultListener chainListener = new ResultListener() {

		@Override
		public void onFinished(Object returnValue) {
			InterceptorChain chain = (InterceptorChain) returnValue;

			// Remove duplicated messages
			if (chain.getRecord().getType() == 9)
				removeDuplicated(queue);
				
			handler.startFlow(chain.getMessage(), chain.getRecord(), flowListener);
		}		

		@Override
		public void onFailed(Exception exception) {
			finalizeWithError(exception);
		}
	};	
	
	//Used to go to next messagge when flow is finalized
	private ResultListener flowListener = new ResultListener() {

		@Override
		public void onFinished(Object returnValue) {
			// Shifts off the head whose flow just ended, then processes the next record or starts
			// polling.
			processNext(true);
		}

		@Override
		public void onFailed(Exception exception) {
			finalizeWithError(exception);
		}

	};
	
	
	/**
	 * Generate a chain with all interceptors.
	 */
	private InterceptorChain newDefaultChain(InputMsgRecord rec) {
		InterceptorChain chain = new InterceptorChain(chainListener, rec.getMessage(), rec);
		
		chain.addInterceptor(new DecodeInterceptor());
		chain.addInterceptor(new ValidateExpiredInterceptor());
		chain.addInterceptor(new ValidateDuplicatedInterceptor());
		chain.addInterceptor(new ValidateCertificateInterceptor());
		chain.addInterceptor(new ValidateAetDriverInterceptor());
		chain.addInterceptor(new AuthenticateInterceptor());
		chain.addInterceptor(new HandleAckInterceptor());
		
		return chain;
	}
	
	private void finalizeWithError(Exception exception) {
		InternalErrorException aex;
		if (exception instanceof InternalErrorException) {
			aex = (InternalErrorException) exception;
		} else {
			aex = new InternalErrorException(ResourceBundle.get("alert.error.unknown_error"),
					false, exception);
		}
		// The error is shown when it is not silent, or when this is the only queued message and
		// the first one processed. For example, size 1 and count 1 show even a silent error.
		boolean shown = (queue.size() == 1 && processedMsgCount == 1) || !aex.isSilent();
		if (shown) {
			// The error flow reports to flowListener, so the head is shifted when that flow ends.
			handler.startFlow(aex, flowListener);
		}
		
		// A fault is sent only when the exception carries the input message it refers to.
		Message msg = aex.getInputMsg();
		if (msg != null) {
			FaultCodeDispatcher.dispatchFault(communicator, aex.getFaultCode().getValue(), 
					getUserId(), msg);
		}
		
		// The failing head is marked DEAD and saved; it is shifted off the queue before processing
		// continues, by the error's flow when that ends, as a message's own flow is, else now.
		InputMsgRecord rec = (InputMsgRecord) queue.peek();
		rec.setStatus(ProcessStatus.DEAD);
		recordManager.save(rec);
		
		if (!shown) {
			processNext(true);
		}
	}
	

	/**
	 * Keeps the first record of each positive transaction id and drops later ones, preserving queue order.
	 * The head being processed always survives because it comes first.
	 */
	protected void removeDuplicated(Queue queue) {
		ArrayList<InputMsgRecord> listQueue = new ArrayList<InputMsgRecord>(); 
		List<Long> listTrans = new ArrayList<Long>();

		while(queue.size() != 0){
			InputMsgRecord inputMsg = (InputMsgRecord) queue.poll();
			// Records with non-positive ids are always kept. For example, ids 5, 0, 5, 0, 7 become
			// 5, 0, 0, 7.
			if (inputMsg.getTransactionId() <= 0 || !listTrans.contains(inputMsg.getTransactionId())){
				listQueue.add(inputMsg);
				listTrans.add(inputMsg.getTransactionId());
			}
		}
		
		// The kept records are offered back in their original order, so the head being processed
		// stays first.
		for (InputMsgRecord record : listQueue) {
			queue.offer(record);
		}

	}
	
	/**
	 * Inject dependencies.
	 */
	public void inject() {
		recordManager = CDI.inject(RecordManager.class);
		communicator = CDI.inject(Communicator.class);
		configService = CDI.inject(ConfigService.class);
	}
	
	private long getUserId(){
		// A USER_ID config value that is not numeric makes Long.parseLong throw
		// NumberFormatException.
		return Long.parseLong(configService.get(ConfigOption.USER_ID));
	}
	
}
