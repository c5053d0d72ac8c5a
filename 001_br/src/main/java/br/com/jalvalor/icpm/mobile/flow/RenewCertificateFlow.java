/*
 * Renews a certificate by generating a new key pair, signing the new CSR with the old key, and
 * sending the CSR and its signature to the server. configure registers one handler per status in
 * the order STARTED, PROCESSING_1, PROCESSING_2, SENDING_RESULT, FINISHING, FINISHED. Each
 * asynchronous step moves on only when its listener calls advanceStatus. The old and new key
 * records are loaded lazily and cached in fields, and signedCsr carries the signature from the
 * signing step to the sending step. While a step runs, the waiting controller can pause the
 * encrypter and ask whether to cancel; confirming sends fault code 400 and kills the flow.
 */
package br.com.jalvalor.icpm.mobile.flow;

import br.com.jalvalor.icpm.common.DataTypes;
import br.com.jalvalor.icpm.crypto.Hash;
import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.IcpmMessage;
import br.com.jalvalor.icpm.messages.entities.body.RenewCertificateResponseBody;
import br.com.jalvalor.icpm.messages.entities.header.MobileHeader;
import br.com.jalvalor.icpm.mobile.communication.FaultCodeDispatcher;
import br.com.jalvalor.icpm.mobile.exceptions.NetworkException;
import br.com.jalvalor.icpm.mobile.exceptions.RecordException;
import br.com.jalvalor.icpm.mobile.listeners.Controller;
import br.com.jalvalor.icpm.mobile.listeners.NetworkListener;
import br.com.jalvalor.icpm.mobile.listeners.Pausable;
import br.com.jalvalor.icpm.mobile.listeners.ResultListener;
import br.com.jalvalor.icpm.mobile.listeners.StatusListener;
import br.com.jalvalor.icpm.mobile.log.Log;
import br.com.jalvalor.icpm.mobile.model.InputMsgRecord;
import br.com.jalvalor.icpm.mobile.model.KeyRecord;
import br.com.jalvalor.icpm.mobile.model.KeyStatus;
import br.com.jalvalor.icpm.mobile.model.ProcessStatus;
import br.com.jalvalor.icpm.mobile.view.ViewAnimation;
import br.com.jalvalor.icpm.mobile.view.ViewParameters;
import br.com.jalvalor.icpm.mobile.view.ViewType;
import br.com.jalvalor.icpm.mobile.wrappers.InputMsgWrapper;
import br.com.jalvalor.icpm.mobile.wrappers.RenewalMsgWrapper;

import esec.lang.EsecRuntimeException;
import esec.util.ResourceBundle;

public class RenewCertificateFlow extends BaseFlow {
	
	
	
	/**
	 * Set in configure; it supplies the certificate id and the transaction id used for the record
	 * lookups and the response header.
	 */
	private RenewalMsgWrapper wrapper;
	/**
	 * Signature over the SHA-256 hash of the new CSR, written by signCsrListener and read by
	 * sendCsrHandler.
	 */
	private byte[] signedCsr;
	
	/**
	 * Lazily loaded caches; use the getters rather than these fields so the lookup and creation
	 * logic runs.
	 */
	private KeyRecord _oldKeyRecord;
	private KeyRecord _newKeyRecord;
	
	// Flow implementation
	
	@Override
	public void configure(InputMsgWrapper wrapper, InputMsgRecord msgRecord, ResultListener resultListener) {
		// The handler fields passed here are instance field initializers, so they are already set
		// when configure runs after construction.
		super.init(
				wrapper, 
				msgRecord, 
				resultListener,
				5,
				waitingCtrl, 
				ResourceBundle.get("renew_certificate_waiting.title"),
				ResourceBundle.get("command.pause"),
				ACTION.START,
				new StatusHandlers() {{
					add(ProcessStatus.STARTED,			new ParameterizedHandler(ACTION.INIT_SCREEN), true);
					add(ProcessStatus.PROCESSING_1,		generateFirstKeyHandler,  true);
					add(ProcessStatus.PROCESSING_2,		signCsrHandler,  true);
					add(ProcessStatus.SENDING_RESULT,	sendCsrHandler, true);
					add(ProcessStatus.FINISHING,		successHandler, true);
					add(ProcessStatus.FINISHED,			new ParameterizedHandler(ACTION.KILL_FLOW), false);
				}});
		// The cast throws ClassCastException if the flow is configured with any wrapper other than
		// a RenewalMsgWrapper.
		this.wrapper = (RenewalMsgWrapper)wrapper;
	}
	
	
	
	@Override
	public void showInitialScreen() {
		// Throws EsecRuntimeException if the certificate has no key record or, on first load, is
		// not CERTIFICATE_VALID.
		KeyRecord record = getOldKeyRecord();
		int daysUntilExpires = record.calcRemainingDays();
	    
		Controller ctrl;
		ViewType    newView;
		ViewParameters params;
		
		// With 12 days left the renewal screen shows the "expires_in" text with "12"; 0 gives the
		// "expires_today" text; negative values fall to the expired branch.
		if(daysUntilExpires > 0) {
			ctrl = new ParameterizedController(ACTION.ADVANCE, ACTION.KILL_FLOW);
			params = new ViewParameters(ctrl);
			params.setParameterObject(record);
			params.setCustomText(ResourceBundle.get("renew_certificate.message.expires_in", new Object[]{record.toUserString(), String.valueOf(daysUntilExpires)}));
			newView = ViewType.RENEW_CERTIFICATE;
		}
		else 
		if(daysUntilExpires == 0) {
			ctrl = new ParameterizedController(ACTION.ADVANCE, ACTION.KILL_FLOW);
			params = new ViewParameters(ctrl);
			params.setParameterObject(record);
			params.setCustomText(ResourceBundle.get("renew_certificate.message.expires_today", new Object[]{record.toUserString()}));
			newView = ViewType.RENEW_CERTIFICATE;
		}
		else {
			// Both actions are KILL_FLOW, so an expired certificate can only end the flow.
			ctrl = new ParameterizedController(ACTION.KILL_FLOW, ACTION.KILL_FLOW);
			params = new ViewParameters(ctrl);
			params.setParameterObject(record);
			params.setCustomText(ResourceBundle.get("renew_certificate.message.expired", new Object[]{record.toUserString()}));
			newView = ViewType.INFORMATION_SCREEN;
		
			// The status is set before the screen is pushed, so the flow already counts as
			// finished while the expired notice is shown.
			super.setStatus(ProcessStatus.FINISHED);
		}
		super.viewFactory.pushView(newView, params, FW);
	}
	
	// Resources
	
	private KeyRecord getOldKeyRecord() {
		// The record is assigned before the checks, so a record that fails a check stays cached.
		if(_oldKeyRecord == null) {
			try {
				_oldKeyRecord = 
						(KeyRecord) recordManager.query(KeyRecord.class)
							.where(KeyRecord.CERTIFICATE_ID).eq(wrapper.getCertificateId())
							.uniqueResult();
				
				if(_oldKeyRecord == null) throw new EsecRuntimeException("Cannot continue without loading the old key record");
				if(_oldKeyRecord.getStatus() != KeyStatus.CERTIFICATE_VALID) throw new EsecRuntimeException("Cannot continue because this certificate is not valid");
				
				Log.debug(this, "The old key record has a row id equal "+_oldKeyRecord.getRowId(), null);
			
			} catch (RecordException e) {
				// Storage errors are rethrown unchecked, so they stop the flow instead of reaching
				// a listener.
				throw new EsecRuntimeException("Cannot continue without loading the old key record", e);
			}
		}
		return _oldKeyRecord;
	}
	
	/**
	 * Finds or creates the record that receives the new key, matched by transaction id.
	 */
	private KeyRecord getNewKeyRecord() {
		if(_newKeyRecord == null) {
			try {
				// Reuse a record already saved for this transaction, if there is one
				_newKeyRecord = 
						(KeyRecord) recordManager.query(KeyRecord.class)
							.where(KeyRecord.TRANSACTION_ID).eq(wrapper.getTransactionId())
							.uniqueResult();
				
				if(_newKeyRecord==null) {
					// A new record copies algorithm, strength, subject, issuer and serial from the
					// old one, so the renewed key matches the certificate it replaces.
					_newKeyRecord = new KeyRecord();
					_newKeyRecord.setTransactionId(wrapper.getTransactionId());
					_newKeyRecord.setAlgorithm(getOldKeyRecord().getAlgorithm());
					_newKeyRecord.setStrength(getOldKeyRecord().getStrength());
					_newKeyRecord.setSubjectCn(getOldKeyRecord().getSubjectCn());
					_newKeyRecord.setIssuerCn(getOldKeyRecord().getIssuerCn());
					// The serial is upper-cased; a null serial on the old record throws
					// NullPointerException here.
					_newKeyRecord.setSerial(getOldKeyRecord().getSerial().toUpperCase());
					_newKeyRecord.setStatus(KeyStatus.TO_BE_GENERATED);
					_newKeyRecord.setImported(false);
					
					// The instance returned by save replaces the local one, which is the one the
					// later steps use.
					_newKeyRecord = (KeyRecord) recordManager.save(_newKeyRecord);
				}
				
				Log.debug(this, "The new key record has a row id equal "+_newKeyRecord.getRowId(), null);
			
			} catch (RecordException e) {
				throw new EsecRuntimeException("Cannot continue without persisting key record", e);
			}
		}
		return _newKeyRecord;
	}
	
	// Steps
	
	private StatusHandler generateFirstKeyHandler = new StatusHandler() {
		@Override 
		public void handle(ProcessStatus newStatus, ViewAnimation anim) {
			// When the password must first come from software, this step only starts loading it
			// and does not generate a key.
			if(needPasswordFromSoftware()) {
				loadPasswordFromSoftware();
			}
			else {
				displayWaitingScreen(FW, ResourceBundle.get("renew_certificate_waiting.message.generating_first"), 1);
				
				// genKeyListener receives the CSR when generation ends and then advances to
				// PROCESSING_2.
				encrypter.generateKeyPair(
						getPassword(false), 
						getNewKeyRecord(),
						genKeyListener);
			}
		}
	};
	
	private StatusHandler signCsrHandler = new StatusHandler() {
		@Override
		public void handle(ProcessStatus newStatus, ViewAnimation anim) {
			if(needPasswordFromSoftware()) {
				loadPasswordFromSoftware();
			}
			else {
				displayWaitingScreen(FW, ResourceBundle.get("renew_certificate_waiting.message.signing_public"), 3);
				
				// The signature covers a SHA-256 hash of the new CSR, which the previous step must
				// have stored on the new record.
				Hash csrHash = encrypter.generateHash(
						getNewKeyRecord().getCsr(), 
						DataTypes.SHA256);
				
				// The old key signs, which ties the new CSR to the certificate being renewed.
				encrypter.signDocument(
						getOldKeyRecord(),
						csrHash,
						getPassword(false), 
						signCsrListener);
			}
		}
	};
	
	private StatusHandler sendCsrHandler = new StatusHandler() {
		@Override public void handle(ProcessStatus newStatus, ViewAnimation anim) {
			// The message is built only once the system configuration is available; until then
			// this step only loads it.
			if(needSystemConfig()) {
				loadSystemConfig();
			}
			else {		
				Message message;
				
				displayWaitingScreen(FW, ResourceBundle.get("renew_certificate_waiting.message.sending_csr"), 4);
				
				// send the response message for the new csr
				MobileHeader header = new MobileHeader(
						8, 
						14, 
						0, 
						wrapper.getTransactionId(), 
						getUserId(), 
						null);
				
				// The body pairs the new CSR with the signature from the signing step, so both
				// earlier steps must have finished.
				message = new IcpmMessage(header, 
						new RenewCertificateResponseBody(
								getNewKeyRecord().getCsr(),
								signedCsr));

				// A fresh listener for each send resets its one-time SMS confirmation flag, for
				// example after the user chooses REPEAT.
				recreateSendCsrListener();
				
				communicator.sendAsync(
						message, 
						0, 
						getSendMode(),
						getAuthMode(),
						sendCsrListener);
			}
		}
	};
	
	private StatusHandler successHandler = new StatusHandler() {
		@Override public void handle(ProcessStatus newStatus, ViewAnimation anim) {
			// The password is cleared once the renewal has been sent, before the success screen;
			// ADVANCE from that screen leads to FINISHED, which kills the flow.
			clearPassword();
			
			showInformationScreen(
					ResourceBundle.get("renew_certificate_success.title"), 
					ResourceBundle.get("renew_certificate_success.message"),
					ACTION.ADVANCE);
		}
	};
	
	// Controllers
	
	private Controller waitingCtrl = new Controller() {
		// Confirming is disabled on the waiting screen; only cancel and back do anything.
		@Override public void ok(Object e) { /* disabled */ }
		@Override public void hardBack() {
			this.cancel(null);
		}
		@Override public void cancel(Object e) {
			// The encrypter thread is paused, not stopped, while the user answers, so choosing not
			// to cancel can resume the same work.
			encrypter.pauseThread();
			ViewParameters params;
			params = new ViewParameters(confirmCancelCtrl)
				.setTitleText(ResourceBundle.get("alert.ask"))
				.setCustomText(ResourceBundle.get("alert.ask.cancel_process"));
			viewFactory.pushView(ViewType.QUESTION_SCREEN,params,FW);
		}
	};
	
	private Controller confirmCancelCtrl = new Controller() {
		@Override
		public void ok(Object e) {
			encrypter.cancelThread();
			
			// Before the flow is killed, fault code 400 is sent for the original incoming message.
			FaultCodeDispatcher.dispatchFault(
					communicator, 
					400, 
					getUserId(), 
					wrapper.getMessage());
			
			doAction(ACTION.KILL_FLOW);
		}
		@Override
		public void cancel(Object e) {
			encrypter.resumeThread();
			// Declining the cancel resumes the paused thread and shows the waiting screen again
			// with the BK animation.
			displayWaitingScreen(BK);
		}
		@Override
		public void hardBack() {
			// The hardware back key on the question screen counts as confirming the cancel.
			ok(null);
		}
	};
	
	private StatusListener genKeyListener = new StatusListener() {
		@Override public void onStep(int step, int max) 
			{ Log.debug(this, "Generating key is in step "+step+"/"+max); }
		@Override public void onFinished(Object result) {
			Log.debug(this, "Key successfully generated.", null);
			
			KeyRecord record = getNewKeyRecord();
			
			// The CSR bytes are stored on the cached new record, where the signing and sending
			// steps read them.
			record.setCsr((byte[])result);
			
			advanceStatus();
		}
		@Override public void onFailed(Exception e) {
			showFailedScreen(
					ResourceBundle.get("alert.error"), 
					ResourceBundle.get("renew_certificate_error.message.csr_not_signed"), 
					e, 
					ACTION.REPEAT, 
					ACTION.KILL_FLOW);
		}
	};
	
	private ResultListener signCsrListener = new ResultListener() {
		@Override public void onFinished(Object result) {			
			// The result is the signature bytes; advanceStatus then moves on to SENDING_RESULT.
			signedCsr = (byte[]) result;
			
			advanceStatus();
		}
		@Override public void onFailed(Exception e) {
			showFailedScreen(
					ResourceBundle.get("alert.error"), 
					ResourceBundle.get("renew_certificate_error.message.csr_not_signed"),
					e, 
					ACTION.REPEAT, 
					ACTION.KILL_FLOW);
		}
	};
	
	/**
	 * Replaced before every send by recreateSendCsrListener.
	 */
	private NetworkListener sendCsrListener = createSendCsrListener();
	
	private void recreateSendCsrListener() { 
		sendCsrListener = createSendCsrListener(); 
	}
	
	private NetworkListener createSendCsrListener() {
		return new NetworkListener() {
			private boolean alreadyConfirmSMS = false;
			@Override public void onReceive(br.com.jalvalor.icpm.messages.base.Message message){}
			@Override
			public void onSending(int attempt, boolean isTrySMS, Pausable pausable) {
				// The SMS confirmation is asked at most once per listener, on the first attempt
				// that tries SMS.
				if(isTrySMS && !alreadyConfirmSMS){
					confirmSmsIfNeeded(pausable);
					alreadyConfirmSMS = true;
				}
			}
			@Override public void onSent() {
				// advanceStatus on onSent moves the flow to FINISHING; onReceive ignores any reply
				// message.
				advanceStatus();
			}
			@Override public void onError(NetworkException e) {
				showFailedScreen(ResourceBundle.get("alert.error"), 
						ResourceBundle.get("alert.error.message_not_sent"), e, ACTION.REPEAT, ACTION.KILL_FLOW);
			}
		};
	}
}
