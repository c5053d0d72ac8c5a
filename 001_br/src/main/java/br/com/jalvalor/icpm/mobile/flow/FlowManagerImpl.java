/*
 * Creates and starts flows by reflection. The message-based startFlow reads the message type,
 * picks a flow class and matching wrapper, attaches the saved record and calls doStartFlow.
 * doStartFlow builds the flow with its no-argument constructor, then calls configure and start in
 * that order. The other overloads start InternalErrorFlow or a caller-chosen class with a null
 * wrapper and record. Errors raised while building or starting a flow are caught and logged.
 */
package br.com.jalvalor.icpm.mobile.flow;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.base.exceptions.MessageTypeException;
import br.com.jalvalor.icpm.messages.base.types.IntegralType;
import br.com.jalvalor.icpm.mobile.exceptions.InternalErrorException;
import br.com.jalvalor.icpm.mobile.interfaces.FlowManager;
import br.com.jalvalor.icpm.mobile.listeners.ResultListener;
import br.com.jalvalor.icpm.mobile.log.Log;
import br.com.jalvalor.icpm.mobile.model.InputMsgRecord;
import br.com.jalvalor.icpm.mobile.wrappers.ActivateServiceMsgWrapper;
import br.com.jalvalor.icpm.mobile.wrappers.AuthorizeAndImportMsgWrapper;
import br.com.jalvalor.icpm.mobile.wrappers.BatchSignatureRequestMsgWrapper;
import br.com.jalvalor.icpm.mobile.wrappers.ConfirmRevocationMsgWrapper;
import br.com.jalvalor.icpm.mobile.wrappers.FaultMsgWrapper;
import br.com.jalvalor.icpm.mobile.wrappers.HandshakeMsgWrapper;
import br.com.jalvalor.icpm.mobile.wrappers.HsmPinRequestMsgWrapper;
import br.com.jalvalor.icpm.mobile.wrappers.ImportPrivateKeyMsgWrapper;
import br.com.jalvalor.icpm.mobile.wrappers.InputMsgWrapper;
import br.com.jalvalor.icpm.mobile.wrappers.InternalErrorWrapper;
import br.com.jalvalor.icpm.mobile.wrappers.IssuedNewCertMsgWrapper;
import br.com.jalvalor.icpm.mobile.wrappers.IssuedRenewCertMsgWrapper;
import br.com.jalvalor.icpm.mobile.wrappers.PendingGenerateAndRegisterMsgWrapper;
import br.com.jalvalor.icpm.mobile.wrappers.PublicKeyMsgWrapper;
import br.com.jalvalor.icpm.mobile.wrappers.RenewalMsgWrapper;
import br.com.jalvalor.icpm.mobile.wrappers.SignDesktopMsgWrapper;
import br.com.jalvalor.icpm.mobile.wrappers.SignDocumentMsgWrapper;
import br.com.jalvalor.icpm.mobile.wrappers.SignRevocationMsgWrapper;
import br.com.jalvalor.icpm.mobile.wrappers.TransferKeyRequestWrapper;

public class FlowManagerImpl implements FlowManager {

	@Override
	public void startFlow(Message toBeTreated, InputMsgRecord savedRecord,
			ResultListener listener) throws MessageTypeException {
		InputMsgWrapper wrapper;
		// typeOf can throw MessageTypeException, which reaches the caller before any flow is
		// created.
		IntegralType msgType = InputMsgWrapper.typeOf(toBeTreated);
		Class flowClass;

		// Several types share a flow and differ only by wrapper. For example, 11 and 15 both open
		// IssueCertificateFlow, with new-certificate and renewal wrappers, and 5, 18 and 31 all
		// open SignDocumentFlow.
		switch (msgType.getValue()) {
		case 9:
			flowClass = RequestCertificateFlow.class;
			wrapper = new PublicKeyMsgWrapper(toBeTreated);
			break;
		case 11:
			flowClass = IssueCertificateFlow.class;
			wrapper = new IssuedNewCertMsgWrapper(toBeTreated);
			break;
		case 15:
			flowClass = IssueCertificateFlow.class;
			wrapper = new IssuedRenewCertMsgWrapper(toBeTreated);
			break;
		case 39:
			flowClass = TransferKeyRequestFlow.class;
			wrapper = new TransferKeyRequestWrapper(toBeTreated);
			break;
		case 20:
			flowClass = RevocationConfirmFlow.class;
			wrapper = new ConfirmRevocationMsgWrapper(toBeTreated);
			break;
		case 18:
			flowClass = SignDocumentFlow.class;
			wrapper = new SignRevocationMsgWrapper(toBeTreated);
			break;
		case 25:
			flowClass = HandshakeFlow.class;
			wrapper = new HandshakeMsgWrapper(toBeTreated);
			break;
		case 13:
			flowClass = RenewCertificateFlow.class;
			wrapper = new RenewalMsgWrapper(toBeTreated);
			break;
		case 35:
			flowClass = ImportCertificateFromDesktopFlow.class;
			wrapper = new AuthorizeAndImportMsgWrapper(toBeTreated);
			break;
		case 33:
			flowClass = ImportCertificateFromDesktopFlow.class;
			wrapper = new ImportPrivateKeyMsgWrapper(toBeTreated);
			break;
		case 5:
			flowClass = SignDocumentFlow.class;
			wrapper = new SignDocumentMsgWrapper(toBeTreated);
			break;
		case 40:
			flowClass = BatchSignFlow.class;
			wrapper = new BatchSignatureRequestMsgWrapper(toBeTreated);
			break;
		case 2:
			flowClass = FaultFlow.class;
			wrapper = new FaultMsgWrapper(toBeTreated);
			break;
		case 27:
			flowClass = ActivateServiceFlow.class;
			wrapper = new ActivateServiceMsgWrapper(toBeTreated);
			break;
		case 45:
			flowClass = PendingGenerateAndRegisterFlow.class;
			wrapper = new PendingGenerateAndRegisterMsgWrapper(toBeTreated);
			break;
		case 46:
			flowClass = PendingImportAndRegisterFlow.class;
			wrapper = new PendingImportAndRegisterMsgWrapper(toBeTreated);
			break;
		case 42:
			flowClass = HsmPinFlow.class;
			wrapper = new HsmPinRequestMsgWrapper(toBeTreated);
			break;
		case 31:
			flowClass = SignDocumentFlow.class;
			wrapper = new SignDesktopMsgWrapper(toBeTreated);
			break;
		default:
			// An unknown type is thrown to the caller rather than passed to listener.onFailed.
			throw new MessageTypeException(
					"Don't known how to handle message with type "
							+ msgType.getValue(), null);
		}

		// The record is set on the wrapper and also passed separately to configure.
		wrapper.setRecord(savedRecord);
		doStartFlow(flowClass, wrapper, listener, savedRecord);
	}

	@Override
	public void startFlow(InternalErrorException error, ResultListener listener) {
		doStartFlow(InternalErrorFlow.class, new InternalErrorWrapper(error),
				listener, null);
	}

	@Override
	public void startFlow(Class flowClass, ResultListener listener) {
		// The wrapper and record are null, so the chosen flow must not depend on an input message.
		doStartFlow(flowClass, null, listener, null);
	}

	@Override
	public void startFlow(Class flowClass, ResultListener listener,
			Object params) {
		doStartFlow(flowClass, null, listener, params, null);
	}

	private void doStartFlow(Class flowClass, InputMsgWrapper wrapper,
			ResultListener listener, InputMsgRecord record) {
		try {
			// The class needs an accessible no-argument constructor and must implement Flow.
			// Otherwise the exception is caught below.
			Flow flow = (Flow) flowClass.newInstance();
			flow.configure(wrapper, record, listener);
			flow.start();
		} catch (Exception ex) {
			Log.error(FlowManagerImpl.this, "Error starting flow "
					+ flowClass.getName(), ex);
			// The listener may be null, in which case the failure is only logged.
			if (listener != null) {
				listener.onFailed(ex);
			}
		}
	}

	private void doStartFlow(Class flowClass, InputMsgWrapper wrapper,
			ResultListener listener, Object params, InputMsgRecord record) {
		try {
			Flow flow = (Flow) flowClass.newInstance();
			// A class that does not implement FlowWithParameters throws a ClassCastException here.
			// This overload only logs the error and does not call the listener.
			FlowWithParameters flowWithParams = (FlowWithParameters) flow;
			// The listener is handed to configure, so it is only reached if the flow reports back
			// itself.
			flowWithParams.configure(wrapper, record, listener, params);
			flow.start();
		} catch (Exception ex) {
			Log.error(FlowManagerImpl.this, "Error starting flow "
					+ flowClass.getName(), ex);
		}
	}

}
