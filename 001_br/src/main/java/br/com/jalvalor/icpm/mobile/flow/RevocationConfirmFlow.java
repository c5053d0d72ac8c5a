/*
 * Tells the user that a certificate was revoked. When the start screen is shown, it marks the key
 * record CERTIFICATE_REVOKED and saves it, then picks a message from the revocation mode. It then
 * sends fault code 414 for the incoming message and shows an information screen. Only the STARTED
 * and FINISHED statuses have handlers, and no waiting controller or waiting texts are set.
 */
package br.com.jalvalor.icpm.mobile.flow;

import br.com.jalvalor.icpm.mobile.communication.FaultCodeDispatcher;
import br.com.jalvalor.icpm.mobile.exceptions.RecordException;
import br.com.jalvalor.icpm.mobile.listeners.ResultListener;
import br.com.jalvalor.icpm.mobile.model.InputMsgRecord;
import br.com.jalvalor.icpm.mobile.model.KeyRecord;
import br.com.jalvalor.icpm.mobile.model.KeyStatus;
import br.com.jalvalor.icpm.mobile.model.ProcessStatus;
import br.com.jalvalor.icpm.mobile.view.ViewParameters;
import br.com.jalvalor.icpm.mobile.view.ViewType;
import br.com.jalvalor.icpm.mobile.wrappers.ConfirmRevocationMsgWrapper;
import br.com.jalvalor.icpm.mobile.wrappers.InputMsgWrapper;

import esec.lang.EsecRuntimeException;
import esec.util.ResourceBundle;

public class RevocationConfirmFlow extends BaseFlow {

	private ConfirmRevocationMsgWrapper wrapper;
	
	private KeyRecord _keyRecord;
	
	// Flow implementation
	
	@Override
	public void configure(InputMsgWrapper wrapper, InputMsgRecord msgRecord, ResultListener resultListener) {
		super.init(
				wrapper, 
				msgRecord, 
				resultListener,
				0,
				null, 
				null,
				null,
				ACTION.START,
				new StatusHandlers() {{
					add(ProcessStatus.STARTED,			new ParameterizedHandler(ACTION.INIT_SCREEN), false);
					add(ProcessStatus.FINISHED,			new ParameterizedHandler(ACTION.KILL_FLOW), false);
				}});
		this.wrapper = (ConfirmRevocationMsgWrapper)wrapper;
	}
	
	@Override
	public void showInitialScreen() {
		// The record is saved as revoked before the message is chosen, so a storage failure stops
		// the flow before anything is shown or sent.
		revokeKeyRecord();
		
		String message;
		
		// Mode value 1 selects the "revoked_by_ra" text, 2 the "revoked_by_crl" text, and any
		// other value the "revoked_by_user" text.
		if(wrapper.getRevocationMode().getValue() == 1) {
			message = ResourceBundle.get("revocation_confirmed.message.revoked_by_ra", getKeyRecord().toUserString());
		}
		else if(wrapper.getRevocationMode().getValue() == 2) {
			message = ResourceBundle.get("revocation_confirmed.message.revoked_by_crl", getKeyRecord().toUserString());
		}
		else {
			message = ResourceBundle.get("revocation_confirmed.message.revoked_by_user", getKeyRecord().toUserString());
		}
		
		// Fault code 414 is sent for the incoming message before the confirmation screen appears.
		FaultCodeDispatcher.dispatchFault(
				communicator, 
				414, 
				getUserId(), 
				wrapper.getMessage());
		
		ViewType    newView;
		ViewParameters params;
		
		params = new ViewParameters(new ParameterizedController(ACTION.ADVANCE, ACTION.KILL_FLOW))
			.setTitleText(ResourceBundle.get("revocation_confirmed.title"))
			.setCustomText(message);
		newView = ViewType.INFORMATION_SCREEN;

		viewFactory.pushView(newView, params, FW);
	}
	
	// Resources
	
	private KeyRecord getKeyRecord() {
		try {
			// Loaded once by certificate id and then cached; later calls return the cached object
			// without querying again.
			if(_keyRecord == null) {
				_keyRecord = (KeyRecord) recordManager.query(KeyRecord.class)
					.where(KeyRecord.CERTIFICATE_ID).eq(wrapper.getCertificateId())
					.uniqueResult();
				
				if(_keyRecord == null) throw new EsecRuntimeException("Cannot continue without loading the old key record");
				// Records whose status ordinal is below 4 are rejected, so only the later statuses
				// can be marked revoked.
				if(_keyRecord.getStatus().ordinal < 4) throw new EsecRuntimeException("Cannot continue because this certificate is not valid");
			}
			return _keyRecord;
			
		} catch(RecordException e) {
			throw new EsecRuntimeException("Cannot continue without persisting key record", e);
		}
	}
	
	private void revokeKeyRecord() {
		// This local name shadows the field, but it refers to the same cached record, so the
		// status change is also visible to getKeyRecord.
		KeyRecord _keyRecord = getKeyRecord();

		_keyRecord.setStatus(KeyStatus.CERTIFICATE_REVOKED);
		try {
			// The instance returned by save is not kept; the cached object keeps the new status in
			// memory.
			recordManager.save(_keyRecord);
		} catch (RecordException e) {
			throw new EsecRuntimeException("Cannot continue without persisting key record", e);
		}
		return ;
	}
}
