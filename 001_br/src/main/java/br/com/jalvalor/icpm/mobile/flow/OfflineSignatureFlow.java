/*
 * Lets the user sign a typed text offline with the first key record whose status is
 * CERTIFICATE_VALID, then shows the resulting signature. configure registers handlers for STARTED,
 * PROCESSING_1 and FINISHED. showInitialScreen loads the key record and pushes the entry screen,
 * whose controller stores the text and advances the status. signHandler hashes the text with
 * SHA-256 and signs it asynchronously; signDocumentListener keeps the signature and advances
 * again. successHandler then replaces the screen with one showing the certificate serial and the
 * signature, so the record, text and signature fields are filled in that order.
 */
package br.com.jalvalor.icpm.mobile.flow;

import br.com.jalvalor.icpm.common.DataTypes;
import br.com.jalvalor.icpm.crypto.CryptoHelper;
import br.com.jalvalor.icpm.crypto.Hash;
import br.com.jalvalor.icpm.mobile.listeners.Controller;
import br.com.jalvalor.icpm.mobile.listeners.ResultListener;
import br.com.jalvalor.icpm.mobile.model.InputMsgRecord;
import br.com.jalvalor.icpm.mobile.model.KeyRecord;
import br.com.jalvalor.icpm.mobile.model.KeyStatus;
import br.com.jalvalor.icpm.mobile.model.ProcessStatus;
import br.com.jalvalor.icpm.mobile.view.ViewAnimation;
import br.com.jalvalor.icpm.mobile.view.ViewParameters;
import br.com.jalvalor.icpm.mobile.view.ViewType;
import br.com.jalvalor.icpm.mobile.wrappers.InputMsgWrapper;

import esec.util.ResourceBundle;

import java.util.HashMap;
import java.util.Map;

public class OfflineSignatureFlow extends BaseFlow {
	
	private String stringToSign;
	private KeyRecord record;
	private byte[] signature;
	
	private Controller offlineSignatureController = new Controller() {
		@Override
		public void ok(Object returnValue) {
			String stringToSign = (String)returnValue;
			
			// A missing or empty text re-shows the entry screen through REPEAT instead of signing
			// anything.
			if (stringToSign == null || stringToSign.isEmpty()) {
				showInformationScreen(ResourceBundle.get("offline_signature.title"), ResourceBundle.get("offline_signature.error_no_message"), ACTION.REPEAT);
			} else {
				OfflineSignatureFlow.this.stringToSign = stringToSign;
				advanceStatus();
			}
		}
		
		@Override
		public void hardBack() {
			doAction(ACTION.END_FLOW);
		}
		
		@Override
		public void cancel(Object returnValue) {
			doAction(ACTION.END_FLOW);
		}
	};
	
	/**
	 * Every input on the result screen kills the flow, so it cannot step back into signing.
	 */
	private Controller endController = new Controller() {
		@Override
		public void ok(Object returnValue) {
			doAction(ACTION.KILL_FLOW);
		}
		
		@Override
		public void hardBack() {
			doAction(ACTION.KILL_FLOW);
		}
		
		@Override
		public void cancel(Object returnValue) {
			doAction(ACTION.KILL_FLOW);
		}
	};
	
	/**
	 * Passed to init as the waiting controller; it ignores all input, so the signing in progress
	 * cannot be interrupted from the waiting screen.
	 */
	private Controller waitingCtrl = new Controller() {		
		@Override
		public void ok(Object returnValue) {
			// No back for now
		}
		
		@Override
		public void hardBack() {
			// No back for now
		}

		@Override
		public void cancel(Object returnValue) {
			// No back for now
		}
	};
	
	private StatusHandler signHandler = new StatusHandler() {
		@Override
		public void handle(ProcessStatus t, ViewAnimation animation) {
			// When the password must first come from the software side, it is only loaded here and
			// no signing happens in this call.
			if (needPasswordFromSoftware()) {
				loadPasswordFromSoftware();
			} else {
				// getBytes uses the platform default charset, so for non-ASCII text the hashed
				// bytes depend on that charset.
				Hash hash = CryptoHelper.getHash(stringToSign.getBytes(), DataTypes.SHA256);
				String message = ResourceBundle.get("sign_document_waiting.message.signing_document");
				displayWaitingScreen(FW, message, 0);
				encrypter.signDocument(record, hash, getPassword(true), signDocumentListener);
			}
		}
	};
	
	private ResultListener signDocumentListener = new ResultListener() {
		@Override
		public void onFinished(Object returnValue) {
			signature = (byte[]) returnValue;
			
			// Pops only when the waiting screen is on top, so a different view is not removed.
			if (viewFactory.getCurrentViewType() == ViewType.WAITING_SCREEN) {
				viewFactory.popView();
			}
			
			advanceStatus();
		}
		
		@Override
		public void onFailed(Exception exception) {
			// Clears the stored password before offering REPEAT or BACK, so a retry starts without
			// it.
			setPassword(null);
			
			showFailedScreen(
					ResourceBundle.get("alert.error"), 
					ResourceBundle.get("sign_document_error.message.document_not_signed"), 
					exception, 
					ACTION.REPEAT, 
					ACTION.BACK);
		}
	};
	
	private StatusHandler successHandler = new StatusHandler() {		
		@Override
		public void handle(ProcessStatus t, ViewAnimation animation) {
			// Removes the entry screen, then pushes the same view type again with the serial and
			// signature as its parameter object.
			viewFactory.popView();
			ViewParameters params = new ViewParameters(endController);
			
			Map<String, Object> valuesToShow = new HashMap<String, Object>();
			valuesToShow.put("certificate", record.getSerial());
			valuesToShow.put("signature", signature);
			
			params.setParameterObject(valuesToShow);
			viewFactory.pushView(ViewType.OFFLINE_SIGNATURE, params, FW);
		}
	};
	
	@Override
	public void configure(InputMsgWrapper wrapper, InputMsgRecord msgRecord, ResultListener resultListener) {
		StatusHandlers handlers = new StatusHandlers();
		handlers.add(ProcessStatus.STARTED, new ParameterizedHandler(ACTION.INIT_SCREEN), false);
		handlers.add(ProcessStatus.PROCESSING_1, signHandler, false);
		handlers.add(ProcessStatus.FINISHED, successHandler, false);
	
		init(wrapper, msgRecord, resultListener, 0, waitingCtrl, ResourceBundle.get("offline_signature.title"), ResourceBundle.get("command.cancel"), ACTION.START, handlers);
	}

	@Override
	public void showInitialScreen() {
		record = getKeyRecord();
		
		// Without a valid certificate nothing can sign, so the flow is killed after the message.
		if (record == null) {
			showInformationScreen(ResourceBundle.get("offline_signature.title"), 
					ResourceBundle.get("add.phone.screen.error.no.cert.found"), ACTION.KILL_FLOW);
		} else {
			viewFactory.pushView(ViewType.OFFLINE_SIGNATURE, new ViewParameters(offlineSignatureController), FW);
		}
	}
	
	private KeyRecord getKeyRecord() {
		KeyRecord keyRecord = recordManager.query(KeyRecord.class)
				.where(KeyRecord.STATUS).eq(KeyStatus.CERTIFICATE_VALID).first();

		return keyRecord;
	}
}
