/*
 * Pairs a transaction id with a fault code to report one failed entry of a batch signature. Both
 * are encoded as a two-field sequence with no defaults. Encoding and decoding visit the id first,
 * then the fault code, and that order must match on both sides.
 */
package br.com.jalvalor.icpm.messages.entities.body.basic;

import br.com.jalvalor.icpm.messages.base.types.asn1.Sequence;
import br.com.jalvalor.icpm.messages.base.util.Codec;
import br.com.jalvalor.icpm.messages.entities.simple.TransactionId;
import br.com.jalvalor.icpm.per.unaligned.Preamble;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import esec.print.PrintUtil;

public class BatchSignatureFailedResponseDetail extends Sequence {
	private TransactionId id;
	private FaultCode faultCode;


	public BatchSignatureFailedResponseDetail() {
		super();
	}



	/**
	 * Wraps the raw id and fault code numbers in their message types.
	 */
	public BatchSignatureFailedResponseDetail(final long id, final int faultCode) {
		this.id = new TransactionId(id);
		this.faultCode = new FaultCode(faultCode);
	}



	
	/**
	 * Returns null because no field here is encoded with a default, unlike the sequences that
	 * build a preamble from their defaulted fields.
	 */
	public Preamble getPreamble() {
		return null;
	}

	
	protected void doEncode(final UperOutputStream out) {
		Codec.encode(out, id);
		Codec.encode(out, faultCode);
	}


	
	/**
	 * Reads in the same order doEncode writes; the preamble argument is not used, since nothing
	 * here has a default.
	 */
	protected void doDecode(final UperInputStream in, final Preamble preamble) {
		id = (TransactionId) Codec.decode(in, TransactionId.class);
		faultCode = (FaultCode) Codec.decode(in, FaultCode.class);
	}



	public TransactionId getId() {
		return id;
	}



	public void setId(final TransactionId id) {
		this.id = id;
	}



	public FaultCode getFaultCode() {
		return faultCode;
	}



	public void setFaultCode(final FaultCode faultCode) {
		this.faultCode = faultCode;
	}



	
	public String toString() {
		return toString(0);
	}
	


	
	public String toString(final int level) {
		StringBuffer sb = new StringBuffer();

		sb.append(PrintUtil.header(this.getClass()));
		sb.append(PrintUtil.attribute(level, "id", id));
		sb.append(PrintUtil.attribute(level, "faultCode", faultCode));
		sb.append(PrintUtil.footer(level));

		return sb.toString();
	}



	
	/**
	 * Combines both fields with the 31 multiplier and 0 for null, matching the fields that equals
	 * compares.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((faultCode == null) ? 0 : faultCode.hashCode());
		return result;
	}



	
	/**
	 * Requires exactly the same class, so a subclass instance never compares equal. It then
	 * compares id and fault code, with two nulls counting as equal.
	 */
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (this.getClass() != obj.getClass())
			return false;
		BatchSignatureFailedResponseDetail other = (BatchSignatureFailedResponseDetail) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		if (faultCode == null) {
			if (other.faultCode != null)
				return false;
		} else if (!faultCode.equals(other.faultCode))
			return false;
		return true;
	}



}
