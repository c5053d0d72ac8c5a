/*
 * A two-way choice that holds either a success detail or a failure detail for one batch entry,
 * with the index selecting which. Each setter stores a value together with its matching index, so
 * the two stay consistent.
 */
package br.com.jalvalor.icpm.messages.entities.body.basic;

import br.com.jalvalor.icpm.messages.base.exceptions.MessageDecodeChoiceException;
import br.com.jalvalor.icpm.messages.base.types.MessagePart;
import br.com.jalvalor.icpm.messages.base.types.asn1.Choice;

public class BatchSignatureResponseDetail extends Choice {
	private static final int SIZE = 2;
	public static final int BATCH_SUCCESS_SIGNATURE_INDEX = 0;
	public static final int BATCH_FAILED_SIGNATURE_INDEX = 1;
	
	public BatchSignatureResponseDetail() {
		super(SIZE);
	}
	
	public BatchSignatureResponseDetail(final MessagePart value, final int idx) {
		super(value, idx, SIZE);
	}

	/**
	 * Creates an empty instance for the current index so it can then be filled. Any index other
	 * than 0 or 1 raises a decode choice error that names this type.
	 */
	public void newValue() {
		switch (index) {
			case BATCH_SUCCESS_SIGNATURE_INDEX:
				value = new BatchSignatureSuccessResponseDetail();
				break;

			case BATCH_FAILED_SIGNATURE_INDEX:
				value = new BatchSignatureFailedResponseDetail();
				break;
				
			default:
				throw new MessageDecodeChoiceException("BatchSignatureResponseDetail", index);
		}
	}
	
	public void setBatchSuccessSignatureResponseDetail(final BatchSignatureSuccessResponseDetail batchSignatureSuccessResponseDetail) {
		setValue(batchSignatureSuccessResponseDetail, BATCH_SUCCESS_SIGNATURE_INDEX);
	}
	
	public void setBatchFailedSignatureResponseDetail(final BatchSignatureFailedResponseDetail batchSignatureFailedResponseDetail) {
		setValue(batchSignatureFailedResponseDetail, BATCH_FAILED_SIGNATURE_INDEX);
	}
}
