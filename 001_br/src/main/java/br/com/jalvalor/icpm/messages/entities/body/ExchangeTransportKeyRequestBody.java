/*
 * Carries a transport-key exchange request: a transport key and a signature, both held as byte
 * strings. The value constructor wraps both arrays, and the no-argument constructor leaves the
 * fields null for doDecode. The key is written and read before the signature, with no preamble.
 * equals and hashCode take the two fields in the opposite order, signature first.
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

public class ExchangeTransportKeyRequestBody extends Sequence implements Body {
	private OctetString transportKey;
	private OctetString signature;

	public ExchangeTransportKeyRequestBody() {
		super();
	}

	public ExchangeTransportKeyRequestBody(final byte[] transportKey, final byte[] signature) {
		super();

		this.transportKey = new OctetString(transportKey);
		this.signature = new OctetString(signature);
	}

	@Override
	protected void doEncode(final UperOutputStream out) {
		// The key precedes the signature on the wire, and doDecode must keep this order to read
		// each value back into the right field.
		Codec.encode(out, transportKey);
		Codec.encode(out, signature);
	}

	@Override
	protected void doDecode(final UperInputStream in, final Preamble preamble) {
		transportKey = (OctetString) Codec.decode(in, OctetString.class);
		signature = (OctetString) Codec.decode(in, OctetString.class);
	}

	@Override
	public Preamble getPreamble() {
		// Both fields are always encoded, so no preamble is built.
		return null;
	}

	public OctetString getTransportKey() {
		return transportKey;
	}

	public void setTransportKey(final OctetString transportKey) {
		this.transportKey = transportKey;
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
				+ PrintUtil.attribute(level, "transportKey", transportKey)
				+ PrintUtil.attribute(level, "signature", signature)
				+ PrintUtil.footer(level);
	}

	@Override
	public int hashCode() {
		final int prime = 31;

		// Signature is mixed first and transportKey second. With both null the result is 31, then
		// 31 * 31 = 961.
		int result = prime + ((signature == null) ? 0 : signature.hashCode());
		result = (prime * result) + ((transportKey != null) ? transportKey.hashCode() : 0);

		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		// A signature mismatch returns false immediately, and only the transportKey check sets
		// result.
		boolean result = true;

		if (this != obj) {
			if (obj == null) {
				result = false;
			} else if (getClass() != obj.getClass()) {
				result = false;
			} else {
				final ExchangeTransportKeyRequestBody other = (ExchangeTransportKeyRequestBody) obj;

				if (signature == null) {
					if (other.signature != null) {
						return false;
					}
				} else if (!signature.equals(other.signature)) {
					return false;
				}

				if (transportKey == null) {
					if (other.transportKey != null) {
						result = false;
					}
				} else if (!transportKey.equals(other.transportKey)) {
					result = false;
				}
			}
		}

		return result;
	}
}
