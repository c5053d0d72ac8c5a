/*
 * Runs the signing of a batch of documents as a chain of status handlers registered in configure.
 * The start status shows the document list, downloading a missing template first. Next it connects
 * a token when the key is hardware-held, then signs each document in turn, sends one batch
 * response, shows success and kills the flow. Documents whose template fails to render during
 * load, and those the user removes, are both kept in removedDocuments and answered as rejected.
 * Signatures pile up in a Vector that must stay index-aligned with the request's documents,
 * because createBatchResponse pairs them by position.
 */
package br.com.jalvalor.icpm.mobile.flow;

import br.com.jalvalor.icpm.common.DataTypes;
import br.com.jalvalor.icpm.crypto.Hash;
import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.IcpmMessage;
import br.com.jalvalor.icpm.messages.entities.body.BatchSignatureResponseBody;
import br.com.jalvalor.icpm.messages.entities.body.TemplateRequestBody;
import br.com.jalvalor.icpm.messages.entities.body.TemplateResponseBody;
import br.com.jalvalor.icpm.messages.entities.body.basic.BatchSignatureFailedResponseDetail;
import br.com.jalvalor.icpm.messages.entities.body.basic.BatchSignatureRequestDetail;
import br.com.jalvalor.icpm.messages.entities.body.basic.BatchSignatureResponseDetail;
import br.com.jalvalor.icpm.messages.entities.body.basic.BatchSignatureSuccessResponseDetail;
import br.com.jalvalor.icpm.messages.entities.body.basic.DataType;
import br.com.jalvalor.icpm.messages.entities.header.MobileHeader;
import br.com.jalvalor.icpm.mobile.cdi.CDI;
import br.com.jalvalor.icpm.mobile.communication.FaultCodeDispatcher;
import br.com.jalvalor.icpm.mobile.document.DocumentHelper;
import br.com.jalvalor.icpm.mobile.exceptions.NetworkException;
import br.com.jalvalor.icpm.mobile.exceptions.RecordException;
import br.com.jalvalor.icpm.mobile.exceptions.TemplateException;
import br.com.jalvalor.icpm.mobile.listeners.Controller;
import br.com.jalvalor.icpm.mobile.listeners.NetworkListener;
import br.com.jalvalor.icpm.mobile.listeners.Pausable;
import br.com.jalvalor.icpm.mobile.listeners.ResultListener;
import br.com.jalvalor.icpm.mobile.log.Log;
import br.com.jalvalor.icpm.mobile.model.InputMsgRecord;
import br.com.jalvalor.icpm.mobile.model.KeyRecord;
import br.com.jalvalor.icpm.mobile.model.ProcessStatus;
import br.com.jalvalor.icpm.mobile.model.TemplateRecord;
import br.com.jalvalor.icpm.mobile.platform.CryptoTokenService;
import br.com.jalvalor.icpm.mobile.view.ViewAnimation;
import br.com.jalvalor.icpm.mobile.view.ViewParameters;
import br.com.jalvalor.icpm.mobile.view.ViewType;
import br.com.jalvalor.icpm.mobile.wrappers.BatchSignatureRequestMsgWrapper;
import br.com.jalvalor.icpm.mobile.wrappers.InputMsgWrapper;

import esec.lang.EsecRuntimeException;
import esec.util.ResourceBundle;

import java.util.Date;
import java.util.Vector;

/**
 * Control flow of the process of signing a batch of documents.
 * 
 */
public class BatchSignFlow extends BaseFlow {

	/**
	 * Signing key, cached by getKeyRecord on first use so later calls skip the record query.
	 */
	private KeyRecord _keyRecord;

	/**
	 * Set by configure through a cast; any other InputMsgWrapper type fails there with a
	 * ClassCastException.
	 */
	private BatchSignatureRequestMsgWrapper wrapper;
	
	/**
	 * Rendered documents built by load and handed to the batch-signature view as its parameter
	 * object.
	 */
	private Vector documents;
	/**
	 * Created through CDI only when a hardware key needs a connection; end disconnects it if still
	 * connected.
	 */
	private CryptoTokenService cryptoTokenService;
	/**
	 * One entry per request document in request order: signature bytes for signed ones and
	 * placeholder bytes for rejected ones, so index i always matches document i.
	 */
	private Vector signatures;
	
	/**
	 * IDs (as longs) of documents to answer as rejected; stays null until acceptDocumentCtrl.ok
	 * runs, and initSign and createBatchResponse both read it.
	 */
	private Vector removedDocuments;
	
	/**
	 * IDs of documents whose template rendering threw a TemplateException in load; they are merged
	 * into removedDocuments once the user accepts.
	 */
	private Vector failedDocuments;
	
	/**
	 * Index of the next document to sign; only signDocumentListener advances it.
	 */
	private int position = 0;

	public BatchSignFlow() {
		super();
		// Created once per flow instance, so signatures collected before a retry stay in place.
		this.signatures = new Vector();
	}

	@Override
	public void configure(InputMsgWrapper wrapper, InputMsgRecord record, ResultListener listener) {
		// Maps each ProcessStatus to the step run for it; STARTED shows the initial screen and
		// FINISHED kills the flow.
		super.init(wrapper, record, listener, 3,
				this.waitingCtrl, ResourceBundle.get("sign_document_waiting.title"),
				ResourceBundle.get("command.cancel"), ACTION.START,  new BaseFlow.StatusHandlers() {{
					add(ProcessStatus.STARTED, new ParameterizedHandler(ACTION.INIT_SCREEN), true);
					add(ProcessStatus.PROCESSING_1, connectHandler, false);
					add(ProcessStatus.PROCESSING_2, signDocumentHandler, false);
					add(ProcessStatus.SENDING_RESULT, sendResponseHandler, false);
					add(ProcessStatus.FINISHING, successHandler, true);
					add(ProcessStatus.FINISHED, new ParameterizedHandler(ACTION.KILL_FLOW), true);
				}});

		this.wrapper = (BatchSignatureRequestMsgWrapper) wrapper;
	}

	/**
	 * {@inheritDoc}
	 */
	public void end() {
		// Releases the token only when one was injected and is still connected, before the base
		// cleanup runs.
		if(this.cryptoTokenService != null && this.cryptoTokenService.isConnected()) {
			this.cryptoTokenService.disconnect();
		}
		super.end();
	}

	public void showInitialScreen() {
		// Rebuilds documents and failedDocuments from the request each time the screen is shown,
		// including after a template download.
		load();
		try {
			// A missing template is fetched first; the download listener stores it and repeats the
			// status so this method runs again.
			if (needTemplate(this.wrapper.getTemplateId()))
				downloadTemplate(this.wrapper.getTemplateId());
			else {
				ViewParameters params = new ViewParameters(acceptDocumentCtrl);
				// The screen text is the first template parameter, converted with toString.
				params.setCustomText(DocumentHelper.getTemplateParamsArray(this.wrapper.getTemplateParams())[0].toString());
				params.setParameterObject(this.documents);

				// Names the issuer of the signing certificate; if no key record matches,
				// getKeyRecord throws and the catch below handles it.
				params.setAuxText(ResourceBundle.get(
						"sign_document.hardware.info", this.getKeyRecord().getIssuerCn()));

				viewFactory.pushView(ViewType.BATCH_SIGNATURE, params, FW);
			}

		} catch (Exception e) {
			// Any failure here reports an internal-error fault to the server, logs it and ends the
			// flow through an information screen.
			FaultCodeDispatcher.dispatchInternalErrorFault(communicator, getUserId(), wrapper.getServerId());
			Log.error(this, "Error starting the signature flow", e);
			showInformationScreen("Error", "Internal error, update your application or report a bug.",
					ACTION.KILL_FLOW);

		}
	}

    private void initSign() {
    	
    	BatchSignatureRequestDetail currentDocument = this.wrapper.getDocumentAt(this.position);
    	
    	// A removed document still goes through signDocumentListener with placeholder bytes, so
    	// position and signatures advance together; runs of removed documents recurse
    	// synchronously through onFinished.
    	if (this.removedDocuments.contains(currentDocument.getId().getLong())) {
    		 this.signDocumentListener.onFinished("rejected".getBytes()); 
    	} else {
    		// The payload is either a digest or raw data; getDataType picks the matching algorithm
    		// from the declared type and, for SHA, from the byte length.
    		byte[] dataBytes = currentDocument.getData().value;
    		DataType dataType = currentDocument.getDataType();
			DataTypes hashType = this.getDataType(dataBytes, dataType);
			
			// The result or error arrives asynchronously at signDocumentListener.
			this.encrypter.signDocument(this.getKeyRecord(), new Hash(dataBytes, hashType), this.getPassword(this.IsInHardware()), this.signDocumentListener);
    	}
    	
	}
    
    /**
     * Type 0 infers the SHA variant from the length: 20 bytes gives SHA1, 32 gives SHA256, 64
     * gives SHA512, and any other length throws.
     */
    private DataTypes getDataType(byte[] hash, DataType hashClass) {
		DataTypes hashType;
		switch (hashClass.getValue()) {
		case 0:  
			if (hash.length == 20) hashType = DataTypes.SHA1;
			else if  (hash.length == 32) hashType = DataTypes.SHA256;
			else if (hash.length == 64) hashType = DataTypes.SHA512;
			else throw new EsecRuntimeException("This hash is not a SHA.");
			
			break;
		case 1: hashType = DataTypes.MD5;
			break;
		case 2: hashType = DataTypes.WHIRLPOOL;
			break;
		case 3: hashType = DataTypes.RAW;
			break;
		// Type values other than 0 to 3 throw, which aborts signing before anything is sent.
		default: throw new EsecRuntimeException("The data type '" + hashClass.getValue() + "' is unrecognizable.");
		}
		
		return hashType;
	}

	/**
	 * Receives each signing result; on success the next document is signed or, after the last one,
	 * the flow moves on to sending.
	 */
	private ResultListener signDocumentListener = new ResultListener() {
		public void onFinished(Object returnValue)
		{
			BatchSignFlow.this.signatures.addElement(returnValue);
			BatchSignFlow.this.position++;
			
			// Example: with 3 documents, the third result makes position 3 and the status
			// advances; earlier results start initSign for the next index.
			if (BatchSignFlow.this.position == BatchSignFlow.this.wrapper.getDocumentCount())
				advanceStatus();
			else
				BatchSignFlow.this.initSign();
			
		}

		public void onFailed(Exception exception)
		{
			// The password is dropped so a REPEAT asks for it again.
			setPassword(null);
			if(IsInHardware()) {
				// For hardware keys an interrupted signing ends the flow at once; other errors
				// offer REPEAT or BACK.
				if(exception instanceof InterruptedException) {
					doAction(ACTION.KILL_FLOW);
				} else {
					showFailedScreen(
							ResourceBundle.get("alert.error"),
							ResourceBundle.get("import_certificate_error.message.no_hardware.pw"), 
							exception,
							ACTION.REPEAT, ACTION.BACK);
				}
			} else {
				showFailedScreen(
					ResourceBundle.get("alert.error"),
					ResourceBundle.get("sign_document_error.message.document_not_signed"), 
					exception,
					ACTION.REPEAT, ACTION.BACK);
			}
		}
	};
	
	
	private NetworkListener sendResponseListener = createSendResponseListener();

	/**
	 * Each listener instance keeps its own SMS-confirmation flag.
	 */
	private NetworkListener createSendResponseListener() {
		return new NetworkListener() {

			private boolean alreadyConfirmSMS;

			public void onReceive(Message message) {}

			public void onSending(int attempts, boolean isSms, Pausable sender) {
				// The user is asked to confirm SMS sending only on the first SMS attempt for this
				// listener, even if retries follow.
				if (isSms && !this.alreadyConfirmSMS) {
					confirmSmsIfNeeded(sender);
					this.alreadyConfirmSMS = true;
				}
			}

			public void onError(NetworkException exceptions)
			{
				showFailedScreen(
						ResourceBundle.get("alert.error"),
						ResourceBundle.get("alert.error.message_not_sent"),
						exceptions,
						ACTION.REPEAT, ACTION.RESTART);
			}

			public void onSent()
			{
				// Once the response is sent, the flow advances toward the success screen.
				advanceStatus();
			}
		};
	}
	
	private void recreateSendResponseListener() {
		// Replaces the listener so a new send starts with the SMS flag cleared.
		this.sendResponseListener = createSendResponseListener();
	}
	
	private Controller acceptDocumentCtrl = new Controller() {
		
		// True until ok or cancel runs; after that the hardware back key does nothing on this
		// screen.
		boolean isHardBack = true;
		public void ok(Object returnValue)
		{
			this.isHardBack = false;
			// User have read the documents
			BatchSignFlow.this.removedDocuments = (Vector) returnValue;
			BatchSignFlow.this.removedDocuments.addAll(BatchSignFlow.this.failedDocuments);
			// Checks the documents Vector given to the view, not how many remain after removal.
			if (BatchSignFlow.this.documents.size() == 0)
				showInformationScreen(
						ResourceBundle.get("alert.error"),
						ResourceBundle.get("sign_document_error.message.no_document"),
						ACTION.POP_SCREEN);
			else
				advanceStatus();
		}

		public void cancel(Object returnValue)
		{
			this.isHardBack = false;
			
			// The header timeout is parsed as epoch milliseconds; a cancel after it passes ends by
			// expiration instead of sending a user-cancel fault.
			Date timeout = new Date(Long.parseLong(BatchSignFlow.this.wrapper.getHeader().getTimeout().getValue()));
			if (new Date().after(timeout)) {
				endByExpiration();
			} else {
				FaultCodeDispatcher.dispatchUserCancelFault(BatchSignFlow.this.communicator,
						getUserId(), BatchSignFlow.this.wrapper,
						BatchSignFlow.this.wrapper.getServerId());
				doAction(ACTION.KILL_FLOW);
			}
		}

		public void hardBack() {
			
			if(this.isHardBack) cancel(null);
		}
	};

	private BaseFlow.StatusHandler connectHandler = new BaseFlow.StatusHandler() {

		public void handle(ProcessStatus status, ViewAnimation anim)
		{
			// Software keys need no token, so this step is skipped.
			if(!IsInHardware()) {
				advanceStatus();
				return;
			}
			
			// Injected once and reused across REPEAT attempts.
			if(BatchSignFlow.this.cryptoTokenService == null) {
				BatchSignFlow.this.cryptoTokenService = CDI.inject(CryptoTokenService.class);
			}
			if(BatchSignFlow.this.cryptoTokenService.isConnected()) {
				//already connected
				advanceStatus();
				return;
			} else {
				// Connecting shows a waiting screen with no cancel option; success advances and
				// failure offers REPEAT or BACK.
				displayWaitingScreenWithoutCancel(FW, ResourceBundle.get("import_certificate.waiting.connecting"), 1);
				BatchSignFlow.this.cryptoTokenService.connect(new ResultListener() {
					public void onFinished(Object returnValue)
					{
						advanceStatus();
					}
					public void onFailed(Exception exception) {
						Log.info(this, "Could not connect with smartcard", exception);
						showFailedScreen(
								ResourceBundle.get("alert.error"), 
								ResourceBundle.get("import_certificate_error.message.no_hardware"), 
								exception,
								ACTION.REPEAT, ACTION.BACK);
					}
				});
			}
		}
	};
	
	private BaseFlow.StatusHandler signDocumentHandler = new BaseFlow.StatusHandler() {
		public void handle(ProcessStatus status, ViewAnimation anim) {
			// Some hardware keys must have their password read from the card before signing can
			// start.
			if (needPasswordFromHardware())
				loadPasswordFromHardware(); // A3 cases need to read password
											// from smart card.
			else {
				// Hardware signing cannot be cancelled; the software waiting screen uses
				// waitingCtrl, which can pause the encrypter.
				if(IsInHardware()) {
					displayWaitingScreenWithoutCancel(
						FW, ResourceBundle.get("sign_document_waiting.message.signing_document"), 1);
				} else {
					displayWaitingScreen(
						FW, ResourceBundle.get("sign_document_waiting.message.signing_document"), 1);
				}
				try {
					BatchSignFlow.this.initSign();
				} catch (Exception e) {
					clearPassword();
					showInformationScreen(
							ResourceBundle.get("alert.error"),
							ResourceBundle.get("choose_password_error.title"),
							ACTION.REPEAT);
				}
			}
		}
	};

	private BaseFlow.StatusHandler sendResponseHandler = new BaseFlow.StatusHandler() {
		public void handle(ProcessStatus status, ViewAnimation anim) {
			if (needSystemConfig())
				loadSystemConfig();
			else {
				
				// Built from the results gathered during signing, so signatures must hold one
				// entry per document by now.
				BatchSignatureResponseDetail[] batchResponse = createBatchResponse();
				
				// Send the batch signature response
				Message message = new IcpmMessage(
						new MobileHeader(8,
								41, 0,
								BatchSignFlow.this.wrapper.getTransactionId(), getUserId(), null),
						new BatchSignatureResponseBody(0, batchResponse));
				displayWaitingScreen(
						FW, ResourceBundle.get("sign_document_waiting.message.sending_signature"), 2);
				// A fresh listener per send keeps the SMS confirmation once per attempt.
				recreateSendResponseListener();
				communicator.sendAsync(message,
						BatchSignFlow.this.wrapper.getServerId(), getSendMode(), getAuthMode(),
						sendResponseListener);
			}
		}
	};
	
	private BatchSignatureResponseDetail[] createBatchResponse() {
		
		// One entry per request document, in request order.
		BatchSignatureResponseDetail[] response = new BatchSignatureResponseDetail[this.wrapper.getDocumentCount()];
		for(int i = 0; i < this.wrapper.getDocumentCount(); i++) {
			
			// Rejected documents are answered with their ID and failure code 400 and no signature.
			if (this.removedDocuments.contains(this.wrapper.getDocumentAt(i).getId().getLong())) {
				// Rejected
				BatchSignatureResponseDetail detail = new BatchSignatureResponseDetail();
				BatchSignatureFailedResponseDetail failed = new BatchSignatureFailedResponseDetail(
						this.wrapper.getDocumentAt(i).getId().getLong(), 400);
				detail.setBatchFailedSignatureResponseDetail(failed);
				
				response[i] = detail;
			
			} else {
				// Accepted
				BatchSignatureResponseDetail detail = new BatchSignatureResponseDetail();
				// Takes the signature at the same index, which relies on signatures staying
				// aligned with the documents.
				BatchSignatureSuccessResponseDetail success = new BatchSignatureSuccessResponseDetail(
						BatchSignFlow.this.wrapper.getDocumentAt(i).getId().getLong(), (byte[]) this.signatures.elementAt(i));
				detail.setBatchSuccessSignatureResponseDetail(success);
				
				response[i] = detail;
			}
		}
		
		return response;
	}
	
	
	private BaseFlow.StatusHandler successHandler = new BaseFlow.StatusHandler() {
		public void handle(ProcessStatus status, ViewAnimation anim) {
			// The password is cleared once the batch is sent.
			clearPassword();
			showInformationScreen(ResourceBundle.get("alert.success.transaction_completed"),
					ResourceBundle.get("sign_document_success.message"), ACTION.ADVANCE);
		}
	};

	private Controller downloadTemplateCtrl = new Controller() {
		public void cancel(Object returnValue)
		{
			// Every exit from the download screen asks for confirmation, then kills the flow or
			// goes back to the waiting screen.
			showConfirmScreen(ResourceBundle.get("alert.ask"),
					ResourceBundle.get("alert.ask.cancel_process"), ACTION.KILL_FLOW,
					ACTION.WAIT_SCREEN);
		}
		public void ok(Object returnValue) { cancel(null); }
		public void hardBack() {
			cancel(null);
		}
	};
	
	private Controller waitingCtrl = new Controller() {

		public void ok(Object returnValue) {}

		public void cancel(Object returnValue)
		{
			// The encrypter is paused while the question is shown; confirmCancelCtrl then cancels
			// or resumes it.
			BatchSignFlow.this.encrypter.pauseThread();
			ViewParameters params = new ViewParameters(confirmCancelCtrl)
				.setTitleText(ResourceBundle.get("alert.ask"))
				.setCustomText(ResourceBundle.get("alert.ask.cancel_process"));
			viewFactory.pushView(ViewType.QUESTION_SCREEN, params, FW);
		}

		public void hardBack()
		{
			cancel(null);
		}
	};
	
	private Controller confirmCancelCtrl = new Controller() {
		public void ok(Object returnValue)
		{
			// A confirmed cancel stops signing, sends a user-cancel fault and kills the flow.
			BatchSignFlow.this.encrypter.cancelThread();
			
			FaultCodeDispatcher.dispatchUserCancelFault(BatchSignFlow.this.communicator, getUserId(), BatchSignFlow.this.wrapper, BatchSignFlow.this.wrapper.getServerId());
			doAction(ACTION.KILL_FLOW);
		}
		public void cancel(Object returnValue)
		{
			BatchSignFlow.this.encrypter.resumeThread();
			displayWaitingScreen(BK);
		}
		public void hardBack()
		{
			// The back key on the question counts as confirming the cancel.
			ok(null);
		}
	};

	private NetworkListener downloadTemplateListener = new NetworkListener() {
		public void onSending(int attempts, boolean isSms, Pausable sender){}
		public void onReceive(Message message)
		{
			try {
                TemplateRecord template = new TemplateRecord();
                // Assumes the reply body is a TemplateResponseBody; a cast or parse failure lands
                // in the catch.
                template.setNumber(((TemplateResponseBody)message.getBody()).getTemplate().getTemplateId().getValue());
                template.setBody(((TemplateResponseBody)message.getBody()).getTemplate().getBody().getString());
                Log.debug(this, "Template " + template.getNumber() + " received. " + template.getBody(), null);
                recordManager.save(template);
                
                // Runs the current status again so the initial screen now finds the stored
                // template.
                repeatStatus();
			} catch (Exception e) {
				// Passes null, so the failed screen gets no exception; it offers REPEAT or
				// END_FLOW.
				onError(null);
			}
		}

		public void onError(NetworkException exception)
		{
			showFailedScreen(ResourceBundle.get("alert.error"),
					ResourceBundle.get("sign_document_error.message.complex_not_downloaded"),
					exception,
					ACTION.REPEAT,
					ACTION.END_FLOW);
		}

		public void onSent(){}
	};

	/**
	 * Renders every request document with its own template and parameters; a TemplateException
	 * records the document's ID as failed instead of stopping the loop.
	 */
	private void load() {
		this.documents = new Vector();
		this.failedDocuments = new Vector();
		
        for (int i = 0; i < this.wrapper.getDocumentCount(); i++) {
            try {
            	BatchSignatureRequestDetail batchDocument = this.wrapper.getDocumentAt(i);
				this.documents.addElement(this.wrapper.getDocument(this.recordManager, batchDocument.getData().value, (short) batchDocument.getTemplateId().getValue(), batchDocument.getTemplateParams(), i));
			} catch (TemplateException e) {
				this.failedDocuments.addElement(this.wrapper.getDocumentAt(i).getId().getLong());
				e.printStackTrace();
			}
        }
        
    }
	
	/**
	 * A template is missing when no record has its number; a query error also counts as missing.
	 */
	private boolean needTemplate(short templateId) {
        try {
            return this.recordManager.query(TemplateRecord.class)
                    .where(TemplateRecord.NUMBER).eq(templateId).count() == 0;
        } catch (RecordException e) {
            return true;
        }
    }
	
	private void downloadTemplate(short templateId) 
	{
        // Shows warning screen.
        ViewParameters params = new ViewParameters(downloadTemplateCtrl)
            .setTitleText(ResourceBundle.get("alert.wait.loading"))
            .setCustomText(ResourceBundle.get("sign_document_waiting.message.downloading_template"))
            .setOkText(ResourceBundle.get("command.cancel"));
        // Shows a wait screen whose button goes to downloadTemplateCtrl, which asks before
        // cancelling.
        this.viewFactory.pushView(ViewType.INFORMATION_SCREEN, params, FW);

        // Send the template request.
        Message message = new IcpmMessage(
            new MobileHeader(
                8, 
                7, 
                0,
                this.wrapper.getTemplateId(), 
                getUserId(), 
                null),
            new TemplateRequestBody(templateId));

        this.communicator.send(message, 
                0, 
                getSendMode(), 
                getAuthMode(), 
                downloadTemplateListener);
    }

	/**
	 * Loads the key for the request's certificate ID once; a missing record throws
	 * IllegalStateException and a RecordException is wrapped in EsecRuntimeException.
	 */
	private KeyRecord getKeyRecord()  {
		try{
			if(this._keyRecord == null) {
				this._keyRecord = (KeyRecord) this.recordManager.query(KeyRecord.class)
						.where(KeyRecord.CERTIFICATE_ID).eq(this.wrapper.getCertificateId())
						.uniqueResult();
				if (_keyRecord ==  null)
					throw new IllegalStateException("The certificate " + this.wrapper.getCertificateId() + " doesn't exist.");
			}
			return this._keyRecord;
		}catch(RecordException e) {throw new EsecRuntimeException("Cannot continue without loading key record",e);}
	}
	
	/**
	 * A3 keys follow the hardware path: token connection, a password read from the card and
	 * signing without a cancel option.
	 */
	private boolean IsInHardware() {
		return getKeyRecord().isA3();
	}
}
