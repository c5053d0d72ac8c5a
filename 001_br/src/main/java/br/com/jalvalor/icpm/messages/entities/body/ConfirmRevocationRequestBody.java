/*
 * Carries a revocation-confirmation request whose only content is a signature held as a byte
 * string. It encodes and decodes that single field with no preamble, and equals and hashCode
 * compare that field alone.
 */
package br.com.jalvalor.icpm.messages.entities.body;

import br.com.jalvalor.icpm.messages.base.Body;
import br.com.jalvalor.icpm.messages.base.types.asn1.OctetString;
import br.com.jalvalor.icpm.messages.base.types.asn1.Sequence;
import br.com.jalvalor.icpm.messages.base.util.Codec;
import br.com.jalvalor.icpm.per.unaligned.Preamble;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import esec.print.PrintUtil;

public class ConfirmRevocationRequestBody extends Sequence implements Body {
	/**
	 * Null after the no-argument constructor until doDecode or setSignature sets it.
	 */
	private OctetString signature;

	public ConfirmRevocationRequestBody() {
		super();
	}

	public ConfirmRevocationRequestBody(final byte[] signature) {
		super();

		this.signature = new OctetString(signature);
	}

	@Override
	public Preamble getPreamble() {
		// The single field is always encoded, so no preamble is built.
		return null;
	}

	@Override
	protected void doEncode(final UperOutputStream out) {
		Codec.encode(out, signature);
	}

	@Override
	protected void doDecode(final UperInputStream in, final Preamble preamble) {
		signature = (OctetString) Codec.decode(in, OctetString.class);
	}

	public OctetString getSignature() {
		return signature;
	}

	public void setSignature(final OctetString signature) {
		this.signature = signature;
	}

	@Override
	public String toString() {
		return toString(0);
	}

	@Override
	public String toString(final int level) {
		return PrintUtil.header(this.getClass())
				+ PrintUtil.attribute(level, "signature", signature)
				+ PrintUtil.footer(level);
	}

	@Override
	public int hashCode() {
		final int prime = 31;

		// An instance with a null signature hashes to 31, so all such instances share one hash.
		// This is consistent with equals, which treats them as equal.
		return prime + ((signature == null) ? 0 : signature.hashCode());
	}

	@Override
	public boolean equals(final Object obj) {
		boolean result = true;

		if (this != obj) {
			if (obj == null) {
				result = false;
			} else if (getClass() != obj.getClass()) {
				result = false;
			} else {
				final ConfirmRevocationRequestBody other = (ConfirmRevocationRequestBody) obj;

				if (signature == null) {
					if (other.signature != null) {
						result = false;
					}
				} else if (!signature.equals(other.signature)) {
					result = false;
				}
			}
		}

		return result;
	}
}
