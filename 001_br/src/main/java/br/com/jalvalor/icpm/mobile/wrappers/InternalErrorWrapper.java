/*
 * Carries an internal error as a wrapper with no message. The fault code and text are copied from
 * the exception, and status is kept in a local field starting at NOT_STARTED instead of in a
 * record.
 */
package br.com.jalvalor.icpm.mobile.wrappers;

import br.com.jalvalor.icpm.mobile.exceptions.InternalErrorException;
import br.com.jalvalor.icpm.mobile.model.ProcessStatus;

public class InternalErrorWrapper extends InputMsgWrapper {

	private final int faultCode;
	private final String errorMessage;
	private ProcessStatus status = ProcessStatus.NOT_STARTED;

	public InternalErrorWrapper(InternalErrorException error) {
		super(null);
		faultCode = error.getFaultCode().getValue();
		errorMessage = error.getText();
	}

	public int getFaultCode() {
		return faultCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	@Override
	public ProcessStatus getStatus() {
		return status;
	}

	@Override
	public void setStatus(ProcessStatus status) {
		this.status = status;
	}

}
