/*
 * A list of BatchSignatureResponseDetail choices, each a success or a failure detail, built empty
 * or from a Vector.
 */
package br.com.jalvalor.icpm.messages.entities.body.basic;

import br.com.jalvalor.icpm.messages.base.types.asn1.SequenceOf;

import java.util.Vector;

public class BatchSignatureResponseDetails extends SequenceOf {

	private static final Class CHILD_CLASS = BatchSignatureResponseDetail.class;


	
	public BatchSignatureResponseDetails() {
		super(CHILD_CLASS);
	}



	public BatchSignatureResponseDetails(Vector batchSignatureResponseDetails) {
		super(batchSignatureResponseDetails, CHILD_CLASS);
	}

}
