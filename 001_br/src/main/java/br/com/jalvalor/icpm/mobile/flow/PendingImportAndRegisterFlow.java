/*
 * Resumes a pending import-and-register: after the user confirms, the imported key signs, and the
 * result is sent with the certificate to register the device. configure orders STARTED,
 * PRE_PROCESSING, PROCESSING_1 and FINISHED. createResponseMessage builds the request from the
 * certificate and signature produced in earlier steps, and handleResponseMessage stores the
 * returned device data and updates the key record.
 */
package br.com.jalvalor.icpm.mobile.flow;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.IcpmMessage;
import br.com.jalvalor.icpm.messages.entities.body.AutoRegistrationResponseBody;
import br.com.jalvalor.icpm.messages.entities.body.ImportAndRegisterRequestBody;
import br.com.jalvalor.icpm.messages.entities.header.MobileHeader;
import br.com.jalvalor.icpm.mobile.config.ConfigOption;
import br.com.jalvalor.icpm.mobile.listeners.ResultListener;
import br.com.jalvalor.icpm.mobile.model.InputMsgRecord;
import br.com.jalvalor.icpm.mobile.model.KeyRecord;
import br.com.jalvalor.icpm.mobile.model.KeyStatus;
import br.com.jalvalor.icpm.mobile.model.ProcessStatus;
import br.com.jalvalor.icpm.mobile.wrappers.InputMsgWrapper;

import esec.util.ResourceBundle;

public class PendingImportAndRegisterFlow extends BaseImportFlow {

	@Override
	public void configure(InputMsgWrapper wrapper, InputMsgRecord msgRecord, ResultListener resultListener) {
		StatusHandlers handlers = new StatusHandlers();
		
		handlers.add(ProcessStatus.STARTED, new ParameterizedHandler(ACTION.INIT_SCREEN), false);
		handlers.add(ProcessStatus.PRE_PROCESSING, confirmHandler, false);
		handlers.add(ProcessStatus.PROCESSING_1, signHandler, false);
		handlers.add(ProcessStatus.FINISHED, sendHandler, false);
		
		init(wrapper, msgRecord, resultListener, 4, waitingCtrl, ResourceBundle.get("import_certificate.title"), ResourceBundle.get("command.cancel"), ACTION.START, handlers);
		// Casting to PendingImportAndRegisterMsgWrapper means any other wrapper type throws
		// ClassCastException here.
		this.wrapper = (PendingImportAndRegisterMsgWrapper) wrapper;
	}
	
	@Override
	protected Message createResponseMessage() {
		String randomPassword = configService.get(ConfigOption.RANDOM_PASSWORD);
		String oldDeviceAlias = getOldDeviceAlias();
		// The signature from the signing step is sent in the CSR slot of the request.
		byte[] csr = signature;
		
		// Unlike the generate flow, this header carries a transaction id of 0.
		return new IcpmMessage(new MobileHeader(8, 
				48, 0, 0L, getUserId(), null), 
				new ImportAndRegisterRequestBody(false, certificate.getCertificateEncoded(), csr, platform.getValue(), null, oldDeviceAlias, randomPassword));
	}
	
	@Override
	protected void handleResponseMessage(Message messageToTreat, KeyRecord record) {
		AutoRegistrationResponseBody responseBody = (AutoRegistrationResponseBody)messageToTreat.getBody();
		String userId = responseBody.getDeviceId().getValue();
		String alias = responseBody.getDeviceAlias().getValue();
		int certificateId = responseBody.getCertificateId().getValue();
		
		configService.set(ConfigOption.USER_ID, userId);
		configService.set(ConfigOption.PHONE_NUMBER, alias);
		configService.set(ConfigOption.OLD_DEVICE_ALIAS, alias);
		
		// The record takes the certificate id from the response and is marked HALF_IMPORTED.
		record.setCertificateId(certificateId);
		record.setStatus(KeyStatus.HALF_IMPORTED);
	}
}
