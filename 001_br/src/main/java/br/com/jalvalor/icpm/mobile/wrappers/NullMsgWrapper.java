/*
 * A placeholder wrapper with no message. Its status lives in its own field, starting at
 * NOT_STARTED, so status changes need no record.
 */
package br.com.jalvalor.icpm.mobile.wrappers;

import br.com.jalvalor.icpm.mobile.model.ProcessStatus;

public class NullMsgWrapper extends InputMsgWrapper {

	private ProcessStatus status = ProcessStatus.NOT_STARTED;

	public NullMsgWrapper() {
		super(null);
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
