/*
 * A list of BatchSignatureRequestDetail entries, built empty or from a Vector, with
 * BatchSignatureRequestDetail given to SequenceOf as the element class.
 */
package br.com.jalvalor.icpm.messages.entities.body.basic;

import br.com.jalvalor.icpm.messages.base.types.asn1.SequenceOf;

import java.util.Vector;

public class BatchSignatureRequestDetails extends SequenceOf {

	private static final Class CHILD_CLASS = BatchSignatureRequestDetail.class;



	public BatchSignatureRequestDetails() {
		super(CHILD_CLASS);
	}



	public BatchSignatureRequestDetails(final Vector batchSignatureDetailRequests) {
		super(batchSignatureDetailRequests, CHILD_CLASS);
	}

}
