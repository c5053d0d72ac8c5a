/*
 * Requests a new certificate: after the start screen the user enters a PIN, a key pair is
 * generated, and the CSR is sent with that PIN. The key record, pin, wrapper and the generate,
 * send and success handlers are inherited, not declared here. This class supplies the PIN check
 * and the response message the inherited send step uses.
 */
package br.com.jalvalor.icpm.mobile.flow;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.IcpmMessage;
import br.com.jalvalor.icpm.messages.entities.body.PublicKeyResponseBody;
import br.com.jalvalor.icpm.messages.entities.header.MobileHeader;
import br.com.jalvalor.icpm.mobile.listeners.Controller;
import br.com.jalvalor.icpm.mobile.listeners.ResultListener;
import br.com.jalvalor.icpm.mobile.model.InputMsgRecord;
import br.com.jalvalor.icpm.mobile.model.ProcessStatus;
import br.com.jalvalor.icpm.mobile.wrappers.InputMsgWrapper;
import br.com.jalvalor.icpm.mobile.wrappers.PublicKeyMsgWrapper;

import esec.util.NormalTokenUtil;
import esec.util.ResourceBundle;
import esec.util.Strings;

public class RequestCertificateFlow extends BaseGenerationFlow {
	
	// Flow implementation
	
	@Override
	public void configure(InputMsgWrapper wrapper, InputMsgRecord msgRecord, ResultListener resultListener) {
		// Same init call as other flows, with four steps; the IDENTIFYING status comes before key
		// generation.
		super.init(
				wrapper, 
				msgRecord, 
				resultListener,
				4,
				waitingCtrl, 
				ResourceBundle.get("generate_certificate_waiting.title"),
				ResourceBundle.get("command.pause"),
				ACTION.START,
				new StatusHandlers() {{
					add(ProcessStatus.STARTED,			new ParameterizedHandler(ACTION.INIT_SCREEN), true);
					add(ProcessStatus.IDENTIFYING,		getEnterPinHandler(enterPinCtrl),  true);
					add(ProcessStatus.PROCESSING_1,		generateKeyHandler,  true);
					add(ProcessStatus.SENDING_RESULT,	sendCsrHandler, true);
					add(ProcessStatus.FINISHING,		successHandler, false);
					add(ProcessStatus.FINISHED,			new ParameterizedHandler(ACTION.KILL_FLOW), false);
				}});
		this.wrapper = (PublicKeyMsgWrapper)wrapper;
	}
	

	@Override
	protected Message createResponseMessage() {
		// The body carries the stored CSR and the PIN accepted by enterPinCtrl, so it must be
		// built after both are set.
		return new IcpmMessage(
				new MobileHeader(
						8, 
						10, 
						0, 
						wrapper.getTransactionId(), 
						getUserId(), 
						null),
				new PublicKeyResponseBody(
						getKeyRecord().getCsr(),
						pin));
	}
	
	@Override
	protected void handleResponseMessage(Message msg) { /* nothing to do */ }


	// Controllers
	
	private Controller enterPinCtrl = new Controller() {
		
		@Override
		public void ok(Object result) {
			// The view returns the PIN as a char array.
			String pinString = Strings.fromCharArray((char[])result);
			
			if (pinString.isEmpty()) {
				showInformationScreen(
						ResourceBundle.get("enter_pin_error.title"),
						ResourceBundle.get("enter_pin_error.message.empty_pin"),
						ACTION.REPEAT);
			} 
			else {
				// The PIN is converted to an int and checked with NormalTokenUtil; a rejected PIN
				// repeats the entry screen.
				int result_pin = NormalTokenUtil.toInt(pinString);
				boolean validPin = NormalTokenUtil.verify(result_pin);
				
				if(!validPin) {
					showInformationScreen(
							ResourceBundle.get("enter_pin_error.title"),
							ResourceBundle.get("enter_pin_error.message.wrong_pin"),
							ACTION.REPEAT);
				}
				else {
					pin = result_pin;
					
					// If the key record already has a CSR, key generation is skipped and the flow
					// jumps straight to SENDING_RESULT.
					if(getKeyRecord().getCsr() == null)
						advanceStatus();
					else
						advanceStatusTo(ProcessStatus.SENDING_RESULT);
					
				}
			}
		}
		
		@Override
		public void cancel(Object result) {
			// Cancelling PIN entry steps back one status instead of ending the flow.
			backStatus();
		}
		
		@Override
		public void hardBack() {
			cancel(null);
		}
	};
}
