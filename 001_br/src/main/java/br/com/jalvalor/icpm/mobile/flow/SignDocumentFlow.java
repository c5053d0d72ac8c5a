/*
 * Signs a server-supplied hash with a locally stored key, either in software or on a hardware
 * crypto token, and returns the signature to the server in a reply chosen by the wrapper type.
 * configure maps each ProcessStatus to a handler: the initial document screen, the token
 * connection, the signing, the sending of the reply, the success screen and the final kill.
 * Handlers and listeners call advanceStatus when their step is done, so control passes from the UI
 * controllers through asynchronous callbacks back into the status handlers. They share the cast
 * wrapper, the lazily loaded key record and the signature byte array, which signDocumentListener
 * fills and getMessageResponse reads. configure must run first, because every handler dereferences
 * wrapper.
 */
package br.com.jalvalor.icpm.mobile.flow;

import br.com.jalvalor.icpm.common.DataTypes;
import br.com.jalvalor.icpm.crypto.Hash;
import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.IcpmMessage;
import br.com.jalvalor.icpm.messages.entities.body.AuthorizeResponseBody;
import br.com.jalvalor.icpm.messages.entities.body.ConfirmRevocationRequestBody;
import br.com.jalvalor.icpm.messages.entities.body.SignatureResponseBody;
import br.com.jalvalor.icpm.messages.entities.body.TemplateRequestBody;
import br.com.jalvalor.icpm.messages.entities.body.TemplateResponseBody;
import br.com.jalvalor.icpm.messages.entities.body.basic.DataType;
import br.com.jalvalor.icpm.messages.entities.header.MobileHeader;
import br.com.jalvalor.icpm.mobile.cdi.CDI;
import br.com.jalvalor.icpm.mobile.communication.FaultCodeDispatcher;
import br.com.jalvalor.icpm.mobile.exceptions.NetworkException;
import br.com.jalvalor.icpm.mobile.exceptions.RecordException;
import br.com.jalvalor.icpm.mobile.listeners.Controller;
import br.com.jalvalor.icpm.mobile.listeners.NetworkListener;
import br.com.jalvalor.icpm.mobile.listeners.Pausable;
import br.com.jalvalor.icpm.mobile.listeners.ResultListener;
import br.com.jalvalor.icpm.mobile.log.Log;
import br.com.jalvalor.icpm.mobile.model.InputMsgRecord;
import br.com.jalvalor.icpm.mobile.model.KeyRecord;
import br.com.jalvalor.icpm.mobile.model.KeyStatus;
import br.com.jalvalor.icpm.mobile.model.ProcessStatus;
import br.com.jalvalor.icpm.mobile.model.TemplateRecord;
import br.com.jalvalor.icpm.mobile.platform.CryptoTokenService;
import br.com.jalvalor.icpm.mobile.view.ViewAnimation;
import br.com.jalvalor.icpm.mobile.view.ViewParameters;
import br.com.jalvalor.icpm.mobile.view.ViewType;
import br.com.jalvalor.icpm.mobile.wrappers.InputMsgWrapper;
import br.com.jalvalor.icpm.mobile.wrappers.SignDesktopMsgWrapper;
import br.com.jalvalor.icpm.mobile.wrappers.SignDocumentMsgWrapper;
import br.com.jalvalor.icpm.mobile.wrappers.SignRevocationMsgWrapper;
import br.com.jalvalor.icpm.mobile.wrappers.SignatureMsgWrapper;

import esec.lang.EsecRuntimeException;
import esec.util.ResourceBundle;

import java.util.Date;

public class SignDocumentFlow extends BaseFlow {
	
	/**
	 * Cache for the key matching the wrapper's certificate id, loaded on first use by getKeyRecord
	 * and reused after that.
	 */
	private KeyRecord _keyRecord;
	private SignatureMsgWrapper wrapper;
	/**
	 * Null until signDocumentListener.onFinished stores the signer's result; getMessageResponse
	 * puts it into the reply body.
	 */
	private byte [] signature;

	/**
	 * Created only by connectHandler and only for hardware keys, so it stays null for software
	 * keys; end() checks for that.
	 */
	CryptoTokenService cryptoTokenService;
	
	@Override
	public void configure(InputMsgWrapper inputMessageWrapper, InputMsgRecord record, ResultListener resultListener) {
		super.init(inputMessageWrapper, record, resultListener, 
				3, 
				waitingCtrl, 
				ResourceBundle.get("sign_document_waiting.title"), 
				ResourceBundle.get("command.cancel"), 
				ACTION.START,
				new StatusHandlers() {{
			    	add(ProcessStatus.STARTED, new ParameterizedHandler(ACTION.INIT_SCREEN), true);
			    	add(ProcessStatus.PROCESSING_1, connectHandler, false);
			    	add(ProcessStatus.PROCESSING_2, signDocumentHandler, false);
			    	add(ProcessStatus.SENDING_RESULT, sendResponseHandler, false);
			    	add(ProcessStatus.FINISHING, successHandler, true);
			    	add(ProcessStatus.FINISHED, new ParameterizedHandler(ACTION.KILL_FLOW), true);
	    }});

		// Any wrapper that is not a SignatureMsgWrapper fails here with a ClassCastException.
		wrapper = (SignatureMsgWrapper) inputMessageWrapper;
	}
	
	@Override
	public void end() {
		// The null check is required because a software-key flow never injects the service.
		if(cryptoTokenService != null && cryptoTokenService.isConnected())
			cryptoTokenService.disconnect();
		super.end();
	}

	@Override
	public void showInitialScreen() {
		try {
			// The document can only be shown once its template is stored locally; after a
			// download, the listener saves the template and calls repeatStatus so that this check
			// can pass.
			if(needTemplate(wrapper.getTemplateId())) {
				downloadTemplate(wrapper.getTemplateId());
			} else {
				ViewParameters parameters = new ViewParameters(acceptDocumentCtrl);
				parameters.setCustomText(wrapper.getApName());
				parameters.setParameterObject(wrapper.getDocument(recordManager));
				// For hardware keys the issuer CN of the key record is shown as extra text; this
				// is also the first point where a missing key record throws.
				if(IsInHardware())
					parameters.setAuxText(ResourceBundle.get("sign_document.hardware.info", getKeyRecord().getIssuerCn()));
				
				// Type 18: revocation request
				if (wrapper.getType().getValue() == 18) {
	                parameters.setCancelText(ResourceBundle.get("command.cancel"));
	                parameters.setOkText(ResourceBundle.get("command.revoke"));
	            }

				// acceptDocumentCtrl receives the user's accept or decline from this viewer.
				viewFactory.pushView(ViewType.DOCUMENT_VIEWER, parameters, FW);
			}
		} catch (Exception e) {
			// Any failure here, including the IllegalStateException from getKeyRecord for an
			// unknown certificate, is reported to the server as an internal error before the flow
			// is killed.
			FaultCodeDispatcher.dispatchInternalErrorFault(communicator, getUserId(), wrapper.getServerId());
			Log.error(this,"Error starting the signature flow", e);
			showInformationScreen("Error","Internal error, update your application or report a bug.", ACTION.KILL_FLOW);
		}
	}

	/**
	 * Software keys need no connection, so they advance at once; hardware keys reuse one injected
	 * service and advance only when it reports a connection.
	 */
	private StatusHandler connectHandler = new StatusHandler() {

		@Override
		public void handle(ProcessStatus status, ViewAnimation animation) {
			if(!IsInHardware()) {
				advanceStatus();
			} else {

				if(cryptoTokenService == null) 
					cryptoTokenService = CDI.inject(CryptoTokenService.class);

				if(cryptoTokenService.isConnected())
					advanceStatus();
				else {
					// The waiting screen has no cancel because the connect callback is the only
					// way out; on failure the user can retry the connection or go back.
					displayWaitingScreenWithoutCancel(FW, ResourceBundle.get("import_certificate.waiting.connecting"), 1);
					cryptoTokenService.connect(new ResultListener() {

						@Override
						public void onFinished(Object returnValue) {
							advanceStatus();
						}

						@Override
						public void onFailed(Exception exception) {
							Log.info(this, "Could not connect with smartcard", exception);
							showFailedScreen(
									ResourceBundle.get("alert.error"), 
									ResourceBundle.get("import_certificate_error.message.no_hardware"), 
									exception, ACTION.REPEAT, ACTION.BACK);
						}});
				} 
			}
		}
	};

	/**
	 * A needed password is requested first, and signing does not start in that call; only the
	 * software path uses the cancellable waiting screen, whose cancel pauses the encrypter thread.
	 */
	private StatusHandler signDocumentHandler = new StatusHandler() {

		@Override
		public void handle(ProcessStatus status, ViewAnimation animation) {
			try {
				byte [] hashToSign = wrapper.getHash();
				// getDataType throws for an unknown hash class or an unexpected SHA length; the
				// catch below turns that into a retryable error screen.
				DataTypes dataType = getDataType(hashToSign, wrapper.getHashClass());
				
				if(IsInHardware()) {
					if(needPasswordFromHardware()) {
						loadPasswordFromHardware();
					} else {
						displayWaitingScreenWithoutCancel(FW, ResourceBundle.get("sign_document_waiting.message.signing_document"), 0);
						encrypter.signDocument(getKeyRecord(), new Hash(hashToSign, dataType), getPassword(true), signDocumentListener);
					}
				} else {
					if(needPasswordFromSoftware()) {
						loadPasswordFromSoftware();
					} else {
						displayWaitingScreen(FW, ResourceBundle.get("sign_document_waiting.message.signing_document"), 0);
						encrypter.signDocument(getKeyRecord(), new Hash(hashToSign, dataType), getPassword(false), signDocumentListener);
					}
				}
			} catch(Exception e) {
				Log.error(SignDocumentFlow.class, e);
				showFailedScreen(ResourceBundle.get("alert.error"), ResourceBundle.get("alert.error.message_not_sent"), e, ACTION.REPEAT, ACTION.KILL_FLOW);
			}
		}
	};

	/**
	 * Loads the system config first if it is missing; otherwise it builds the reply and sends it
	 * asynchronously to the wrapper's server.
	 */
	private StatusHandler sendResponseHandler = new StatusHandler() {

		@Override
		public void handle(ProcessStatus status, ViewAnimation animation) {
			if(needSystemConfig())
				loadSystemConfig();
			else {
				Message response = getMessageResponse();
				if(response != null) {
					displayWaitingScreen(FW, ResourceBundle.get("sign_document_waiting.message.sending_signature"), 2);
					// A fresh listener per send resets its SMS-confirmation flag, so each send
					// attempt asks for SMS confirmation at most once.
					recreateSendResponseListener();
					communicator.sendAsync(response, wrapper.getServerId(), getSendMode(), getAuthMode(), sendResponseListener);

				} else
					showFailedScreen(ResourceBundle.get("alert.error"), ResourceBundle.get("alert.error.unexpected_error"), 
							new IllegalStateException("Response for this wrapper not implemented! "+wrapper.getClass().getName()),
							ACTION.REPEAT, ACTION.RESTART);
			}
		}
	};

	/**
	 * Clears the password, marks the key for revocation if this was a revocation request, and then
	 * shows a success text matching the message type.
	 */
	private StatusHandler successHandler = new StatusHandler() {

		@Override
		public void handle(ProcessStatus status, ViewAnimation animation) {
			clearPassword();
			updateKeyStatus();
			if(wrapper.getType().getValue() == 18)
				showInformationScreen(ResourceBundle.get("alert.success.transaction_completed"), ResourceBundle.get("revocation_request_success.title"), ACTION.ADVANCE);
			else
				showInformationScreen(ResourceBundle.get("alert.success.transaction_completed"), ResourceBundle.get("sign_document_success.message"), ACTION.ADVANCE);
		}
	};

	// Controllers
	private Controller downloadTemplateCtrl = new Controller() {

		@Override
		public void cancel(Object returnValue) {
			showConfirmScreen(ResourceBundle.get("alert.ask"),
					ResourceBundle.get("alert.ask.cancel_process"), 
					ACTION.KILL_FLOW, ACTION.WAIT_SCREEN);
		}

		@Override
		public void ok(Object returnValue) {
			cancel(null);
		}

		@Override
		public void hardBack() {
			cancel(null);
		}
	};
	/**
	 * Both accept and decline check expiry first, so an expired message always ends by expiration
	 * whatever the user chose; only a decline within the timeout sends the user-cancel fault.
	 */
	private Controller acceptDocumentCtrl = new Controller() {

		@Override
		public void ok(Object returnValue) {
			if(isMessageExpired())
				endByExpiration();
			else
				advanceStatus();
		}

		@Override
		public void cancel(Object returnValue) {
			if(isMessageExpired())
				endByExpiration();
			else {
				FaultCodeDispatcher.dispatchUserCancelFault(communicator, getUserId(), wrapper, wrapper.getServerId());
				doAction(ACTION.KILL_FLOW);
			}
		}

		@Override
		public void hardBack() {
			cancel(null);
		}

		private boolean isMessageExpired() {
			// The timeout is parsed as epoch milliseconds; for example, a value equal to the send
			// time plus 60000 accepts answers for one minute, and a non-numeric value throws
			// NumberFormatException.
			Date expiredTime = new Date(Long.parseLong(wrapper.getHeader().getTimeout().getValue()));
			Date currentTime = new Date();
			
			return currentTime.after(expiredTime);
		}
	};
	/**
	 * Cancel pauses the encrypter thread while the confirmation question is shown;
	 * confirmCancelCtrl then either cancels or resumes that thread. Ok does nothing on the waiting
	 * screen.
	 */
	private Controller waitingCtrl = new Controller() {

		@Override
		public void cancel(Object returnValue) {
			encrypter.pauseThread();
			ViewParameters parameters = new ViewParameters(confirmCancelCtrl)
			.setTitleText(ResourceBundle.get("alert.ask"))
			.setCustomText(ResourceBundle.get("alert.ask.cancel_process"));
			viewFactory.pushView(ViewType.QUESTION_SCREEN, parameters, FW);
		}

		@Override
		public void hardBack() {
			cancel(null);
		}

		@Override
		public void ok(Object returnValue) {
		}
	};
	/**
	 * Confirming, and also the hardware back key, cancels the signing thread, notifies the server
	 * and kills the flow; declining resumes the thread and redisplays the waiting screen.
	 */
	private Controller confirmCancelCtrl = new Controller() {
		@Override
		public void ok(Object returnValue) {
			encrypter.cancelThread();
			FaultCodeDispatcher.dispatchUserCancelFault(communicator, getUserId(), wrapper, wrapper.getServerId());
			doAction(ACTION.KILL_FLOW);
		}

		@Override
		public void cancel(Object returnValue) {
			encrypter.resumeThread();
			displayWaitingScreen(BK);
		}

		@Override
		public void hardBack() {
			ok(null);
		}
	};

	/**
	 * Saves the received template and reruns the current status so that showInitialScreen finds
	 * it.
	 */
	private NetworkListener downloadTemplateListener = new NetworkListener() {

		@Override
		public void onReceive(Message message) {
			try {
				TemplateRecord template = new TemplateRecord();
				template.setNumber(((TemplateResponseBody) message.getBody()).getTemplate().getTemplateId().getValue());
				template.setBody(((TemplateResponseBody) message.getBody()).getTemplate().getBody().getString());
				Log.debug(this, "Template "+template.getNumber()+" received. "+template.getBody(), null);
				recordManager.save(template);
				repeatStatus();
			} catch (Exception e) {
				// Cast, missing-field or save failures all reach onError with a null exception, so
				// the error screen receives no cause.
				onError(null);
			}
		}

		@Override public void onSending(int attempt, boolean isSms, Pausable networkController) { }
		@Override public void onSent() { }

		@Override
		public void onError(NetworkException exceptions) {
			showFailedScreen(ResourceBundle.get("alert.error"), ResourceBundle.get("sign_document_error.message.complex_not_downloaded"), 
					exceptions, ACTION.REPEAT, ACTION.END_FLOW);
		}
	};
	/**
	 * On success the raw signature bytes are kept for the reply; on failure the password is
	 * dropped so that a retry does not reuse it.
	 */
	private ResultListener signDocumentListener = new ResultListener() {

		@Override
		public void onFinished(Object returnValue) {
			signature = (byte[]) returnValue;
			advanceStatus();
		}

		@Override
		public void onFailed(Exception exception) {
			setPassword(null);
			if(!IsInHardware())
				showFailedScreen(ResourceBundle.get("alert.error"), 
					ResourceBundle.get("sign_document_error.message.document_not_signed"), 
					exception, ACTION.REPEAT, ACTION.BACK);
			else {
				// An interrupted hardware signing, for example after confirmCancelCtrl cancels the
				// thread, kills the flow without an error screen; a flow already DEAD shows
				// nothing.
				if(exception instanceof InterruptedException) {
					doAction(ACTION.KILL_FLOW);
				} else if(!getStatus().equals(ProcessStatus.DEAD))
					showFailedScreen(ResourceBundle.get("alert.error"), 
						ResourceBundle.get("import_certificate_error.message.no_hardware.pw"), 
						exception, ACTION.REPEAT, ACTION.KILL_FLOW);
			}
		}
	};
	/**
	 * Built at construction so the field is never null; sendResponseHandler replaces it before
	 * each send.
	 */
	private NetworkListener sendResponseListener = createSendResponseListener();

	/**
	 * Returns false only when the query succeeds with a non-zero count; a RecordException is
	 * swallowed, which leads to a download.
	 */
	private boolean needTemplate(short templateId) {
		boolean needTemplate = true;
		int templateResult;
		try {
			templateResult = recordManager.query(TemplateRecord.class).where(TemplateRecord.NUMBER).eq(templateId).count();
			if(templateResult != 0) {
				needTemplate = false;
			}
		} catch (RecordException e) {}
		return needTemplate;
	}
	private void downloadTemplate(short templateId) {
		ViewParameters parameters = new ViewParameters(downloadTemplateCtrl)
		.setTitleText(ResourceBundle.get("alert.wait.loading"))
		.setCustomText(ResourceBundle.get("sign_document_waiting.message.downloading_template"))
		.setOkText(ResourceBundle.get("command.cancel"));
		viewFactory.pushView(ViewType.INFORMATION_SCREEN, parameters, FW);

		Message message = new IcpmMessage(new MobileHeader(8, 
				7, 0, wrapper.getTemplateId(), getUserId(), null), 
				new TemplateRequestBody(wrapper.getTemplateId()));

		// Unlike the reply send, this request goes to server id 0 rather than the wrapper's server
		// id.
		communicator.send(message, 0, getSendMode(), getAuthMode(), downloadTemplateListener);
	}

	/**
	 * Hash class 0 selects a SHA variant by digest length: 20 bytes gives SHA1, 32 gives SHA256
	 * and 64 gives SHA512, while 48 bytes throws. Classes 1 to 3 ignore the length.
	 */
	private DataTypes getDataType(byte[] hashToSign, DataType hashClass) {
		DataTypes dataType;
		switch(hashClass.getValue()) {
		case 0:
			if(hashToSign.length == 20) dataType = DataTypes.SHA1;
			else if(hashToSign.length == 32) dataType = DataTypes.SHA256;
			else if(hashToSign.length == 64) dataType = DataTypes.SHA512;
			else throw new EsecRuntimeException("This hash is not a SHA.");
			break;
		case 1:
			dataType = DataTypes.MD5;
			break;
		case 2:
			dataType = DataTypes.WHIRLPOOL;
			break;
		case 3:
			dataType = DataTypes.RAW;
			break;
		default:
			throw new EsecRuntimeException("The data type '"+hashClass.getValue()+"' is unreconizable.");
		}
		return dataType;
	}

	/**
	 * Chooses the reply header and body by wrapper subclass, echoing the transaction id; an
	 * unrecognised subclass returns null, which sendResponseHandler turns into an error screen.
	 */
	private Message getMessageResponse() {
		IcpmMessage message = null;
		
		if(wrapper instanceof SignDocumentMsgWrapper)
			message = new IcpmMessage(new MobileHeader(8, 
					6, 0, wrapper.getTransactionId(), getUserId(), null), 
					new SignatureResponseBody(0, signature));
		else if(wrapper instanceof SignRevocationMsgWrapper)
			message = new IcpmMessage(new MobileHeader(8, 
					19, 0, wrapper.getTransactionId(), getUserId(), null), 
					new ConfirmRevocationRequestBody(signature));
		else if(wrapper instanceof SignDesktopMsgWrapper)
			message = new IcpmMessage(new MobileHeader(8, 
					32, 0, wrapper.getTransactionId(), getUserId(), null),
					new AuthorizeResponseBody(signature));
		
		return message;
	}

	/**
	 * Only revocation requests change stored key state; a failed save becomes an
	 * EsecRuntimeException, which successHandler does not catch.
	 */
	private void updateKeyStatus() {
		if(wrapper instanceof SignRevocationMsgWrapper) {
			KeyRecord keyRecord = getKeyRecord();
			keyRecord.setStatus(KeyStatus.CERTIFICATE_TO_BE_REVOKED);
			try {
				recordManager.save(keyRecord);
			} catch (RecordException e) {
				throw new EsecRuntimeException("Internal Error", e);
			}
		}
	}

	/**
	 * The first call queries by certificate id and caches the result; a missing key throws
	 * IllegalStateException, and store errors are wrapped in EsecRuntimeException.
	 */
	private KeyRecord getKeyRecord() {
		try {
			if(_keyRecord == null) {
				_keyRecord = recordManager.query(KeyRecord.class).where(KeyRecord.CERTIFICATE_ID).eq(wrapper.getCertificateId()).uniqueResult();
				if(_keyRecord == null)
					throw new IllegalStateException("The certificate "+wrapper.getCertificateId()+" doesn't exist.");
			}
			return _keyRecord;

		} catch (RecordException e) {
			throw new EsecRuntimeException("Cannot continue without loading key record", e);
		}

	}
	
	/**
	 * Every hardware-versus-software decision in this flow goes through this method, so each one
	 * depends on the key record being present.
	 */
	private boolean IsInHardware() {
		return getKeyRecord().isA3();
	}

	// Send Response Listener
	private void recreateSendResponseListener() {
		sendResponseListener = createSendResponseListener();
	}
	/**
	 * The sent callback advances the status without waiting for a server reply, since onReceive
	 * ignores replies; a send error offers retry or restart.
	 */
	private NetworkListener createSendResponseListener() {
		return new NetworkListener() {
			private boolean alreadyConfirmSMS;

			@Override
			public void onSent() { advanceStatus(); }

			@Override
			public void onReceive(Message message) { }

			@Override
			public void onError(NetworkException exceptions) {
				showFailedScreen(ResourceBundle.get("alert.error"), ResourceBundle.get("alert.error.message_not_sent"), 
						exceptions, ACTION.REPEAT, ACTION.RESTART);			
			}

			@Override
			public void onSending(int attempt, boolean isSms, Pausable networkController) {
				if(isSms && !alreadyConfirmSMS) {
					confirmSmsIfNeeded(networkController);
					alreadyConfirmSMS = true;
				}
			}
		};
	}
}
