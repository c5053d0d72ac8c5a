/*
 * Carries the signature bytes produced for one transaction id in a batch, encoded as a two-field
 * sequence with the id first and the signature second. Neither field has a default, so getPreamble
 * returns null. Decoding ignores the preamble and reads the fields in the order doEncode writes
 * them.
 */
package br.com.jalvalor.icpm.messages.entities.body.basic;

import br.com.jalvalor.icpm.messages.base.types.asn1.OctetString;
import br.com.jalvalor.icpm.messages.base.types.asn1.Sequence;
import br.com.jalvalor.icpm.messages.base.util.Codec;
import br.com.jalvalor.icpm.messages.entities.simple.TransactionId;
import br.com.jalvalor.icpm.per.unaligned.Preamble;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import esec.print.PrintUtil;

public class BatchSignatureSuccessResponseDetail extends Sequence {
	private TransactionId id;
	private OctetString signature;

	public BatchSignatureSuccessResponseDetail() {
		super();
	}


	/**
	 * Wraps the id and the raw signature bytes in their message types.
	 */
	public BatchSignatureSuccessResponseDetail(final long id, final byte[] signature) {
		this.id = new TransactionId(id);
		this.signature = new OctetString(signature);
	}

	
	public Preamble getPreamble() {
		return null;
	}


	
	protected void doEncode(final UperOutputStream out) {
		Codec.encode(out, id);
		Codec.encode(out, signature);
	}



	
	/**
	 * Reads the id, then the signature, the same order doEncode uses; the preamble argument is not
	 * used.
	 */
	protected void doDecode(final UperInputStream in, final Preamble preamble) {
		id = (TransactionId) Codec.decode(in, TransactionId.class);
		signature = (OctetString) Codec.decode(in, OctetString.class);
	}



	public TransactionId getId() {
		return id;
	}



	public void setId(final TransactionId id) {
		this.id = id;
	}



	public OctetString getSignature() {
		return signature;
	}



	public void setSignature(final OctetString signature) {
		this.signature = signature;
	}



	
	public String toString() {
		return toString(0);
	}
	


	
	/**
	 * Prints the signature before the id, unlike the wire order; the print order has no effect on
	 * encoding.
	 */
	public String toString(final int level) {
		StringBuffer sb = new StringBuffer();

		sb.append(PrintUtil.header(this.getClass()));
		sb.append(PrintUtil.attribute(level, "signature", signature));
		sb.append(PrintUtil.attribute(level, "id", id));
		sb.append(PrintUtil.footer(level));

		return sb.toString();
	}



	
	/**
	 * Mixes the signature, then the id, with the 31 multiplier and 0 for null. equals checks the
	 * same two fields, so equal objects hash alike.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((signature == null) ? 0 : signature.hashCode());
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}



	
	/**
	 * Requires exactly the same class, then compares id and signature, with two nulls counting as
	 * equal.
	 */
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (this.getClass() != obj.getClass())
			return false;
		BatchSignatureSuccessResponseDetail other = (BatchSignatureSuccessResponseDetail) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		}
		else if (!id.equals(other.id))
			return false;
		if (signature == null) {
			if (other.signature != null)
				return false;
		}
		else if (!signature.equals(other.signature))
			return false;
		return true;
	}



	

}
