/*
 * Builds the request that sends a certificate and its signature to the server, and stores the
 * certificate details returned for the key. configure maps four statuses to handlers: the initial
 * screen, confirmation, signing and sending. createResponseMessage and handleResponseMessage
 * supply the message-specific parts around those steps, using the certificate and signature fields
 * that the base class holds.
 */
package br.com.jalvalor.icpm.mobile.flow;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.IcpmMessage;
import br.com.jalvalor.icpm.messages.entities.body.CertificateIssuedRequestBody;
import br.com.jalvalor.icpm.messages.entities.body.ImportCertificateRequestBody;
import br.com.jalvalor.icpm.messages.entities.header.MobileHeader;
import br.com.jalvalor.icpm.mobile.listeners.ResultListener;
import br.com.jalvalor.icpm.mobile.model.InputMsgRecord;
import br.com.jalvalor.icpm.mobile.model.KeyRecord;
import br.com.jalvalor.icpm.mobile.model.KeyStatus;
import br.com.jalvalor.icpm.mobile.model.ProcessStatus;
import br.com.jalvalor.icpm.mobile.wrappers.InputMsgWrapper;
import br.com.jalvalor.icpm.mobile.wrappers.TransferKeyRequestWrapper;

import esec.util.ResourceBundle;

public class TransferKeyRequestFlow extends BaseImportFlow {
	
	@Override
	public void configure(InputMsgWrapper wrapper, InputMsgRecord record, ResultListener resultListener) {
		super.init(wrapper, record, resultListener, 4, waitingCtrl, 
				ResourceBundle.get("import_certificate.title"), 
				ResourceBundle.get("command.cancel"), 
				ACTION.START, 
    			new StatusHandlers() {{
			    	add(ProcessStatus.STARTED, new ParameterizedHandler(ACTION.INIT_SCREEN), false);
			    	add(ProcessStatus.PRE_PROCESSING, confirmHandler, false);
			    	add(ProcessStatus.PROCESSING_1, signHandler, false);
			    	add(ProcessStatus.FINISHED, sendHandler, false);
		}});

    	// The cast runs after init and fails with a ClassCastException for any other wrapper type.
    	this.wrapper = (TransferKeyRequestWrapper) wrapper;
	}
	
	@Override
	protected Message createResponseMessage() {
		// Transaction id 0L is used, and the false flag goes into the import body with the encoded
		// certificate and the signature.
		return new IcpmMessage(new MobileHeader(8, 
				29,
				0, 0L, getUserId(), null), 
				new ImportCertificateRequestBody(false, certificate.getCertificateEncoded(), signature));
	}
	
	@Override
	protected void handleResponseMessage(Message msg, KeyRecord keyRecord) {
		// The cast fails if the reply carries another body; the notBefore and notAfter dates are
		// stored as epoch milliseconds through getTime().
		CertificateIssuedRequestBody certIssuedBody = (CertificateIssuedRequestBody) msg.getBody();

		keyRecord.setStatus(KeyStatus.CERTIFICATE_VALID);
		keyRecord.setCertificateId(certIssuedBody.getCertificateId().getValue());
		keyRecord.setIssuerCn(certIssuedBody.getIssuerDN().getValue());
		keyRecord.setSubjectCn(certIssuedBody.getSubjectDN().getValue());
		keyRecord.setNotBefore(certIssuedBody.getNotBefore().getValue().getTime());
		keyRecord.setNotAfter(certIssuedBody.getNotAfter().getValue().getTime());
		keyRecord.setSerial(certIssuedBody.getSerial().getValue());
	}
}
