/*
 * Carries a registration-confirmation request: a platform code, a unique identifier string, and a
 * transport key and a signature held as raw byte strings. The value constructor wraps each
 * argument, while the no-argument constructor leaves the fields null for doDecode to fill.
 * doEncode and doDecode handle the four fields in one fixed order with no preamble. equals and
 * hashCode use the same four fields.
 */
package br.com.jalvalor.icpm.messages.entities.body;

import br.com.jalvalor.icpm.messages.base.Body;
import br.com.jalvalor.icpm.messages.base.types.TextualType;
import br.com.jalvalor.icpm.messages.base.types.asn1.OctetString;
import br.com.jalvalor.icpm.messages.base.types.asn1.Sequence;
import br.com.jalvalor.icpm.messages.base.types.string.FlexString;
import br.com.jalvalor.icpm.messages.base.util.Codec;
import br.com.jalvalor.icpm.messages.entities.body.basic.Platform;
import br.com.jalvalor.icpm.per.unaligned.Preamble;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import esec.print.PrintUtil;

public class ConfirmRegistrationRequestBody extends Sequence implements Body {
	/**
	 * The declaration order here matches the wire order used by doEncode and doDecode.
	 */
	private Platform platform;
	private FlexString uniqueIdentifier;
	private OctetString transportKey;
	private OctetString signature;

	public ConfirmRegistrationRequestBody() {
		super();
	}

	/**
	 * platform is an int code wrapped in Platform, and the two byte arrays are handed to
	 * OctetString as given.
	 */
	public ConfirmRegistrationRequestBody(final int platform, final String uniqueIdentifier, final byte[] transportKey, final byte[] signature) {
		super();

		this.platform = new Platform(platform);
		this.uniqueIdentifier = new FlexString(uniqueIdentifier);
		this.transportKey = new OctetString(transportKey);
		this.signature = new OctetString(signature);
	}

	@Override
	public Preamble getPreamble() {
		// Every field is always encoded, so no preamble is built.
		return null;
	}

	@Override
	protected void doEncode(final UperOutputStream out) {
		// Any change to this order needs the same change in doDecode, because the reader takes
		// values back strictly by position.
		Codec.encode(out, platform);
		Codec.encode(out, uniqueIdentifier);
		Codec.encode(out, transportKey);
		Codec.encode(out, signature);
	}

	@Override
	protected void doDecode(final UperInputStream in, final Preamble preamble) {
		platform = (Platform) Codec.decode(in, Platform.class);
		uniqueIdentifier = (FlexString) Codec.decode(in, FlexString.class);
		transportKey = (OctetString) Codec.decode(in, OctetString.class);
		signature = (OctetString) Codec.decode(in, OctetString.class);
	}

	/**
	 * Returned as TextualType although it is stored and set as FlexString.
	 */
	public TextualType getUniqueIdentifier() {
		return uniqueIdentifier;
	}

	public void setUniqueIdentifier(final FlexString uniqueIdentifier) {
		this.uniqueIdentifier = uniqueIdentifier;
	}

	public Platform getPlatform() {
		return platform;
	}

	public void setPlatform(final Platform platform) {
		this.platform = platform;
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
		// Prints uniqueIdentifier before platform, which differs from the wire order. Output order
		// has no effect on encoding.
		return PrintUtil.header(this.getClass())
				+ PrintUtil.attribute(level, "uniqueIdentifier", uniqueIdentifier)
				+ PrintUtil.attribute(level, "platform", platform)
				+ PrintUtil.attribute(level, "transportKey", transportKey)
				+ PrintUtil.attribute(level, "signature", signature)
				+ PrintUtil.footer(level);
	}

	@Override
	public int hashCode() {
		// Mixes platform, signature, transportKey and uniqueIdentifier with multiplier 31. With
		// all four null, the value steps through 31, 961 and 29791, ending at 923521.
		final int prime = 31;

		int result = prime + ((platform == null) ? 0 : platform.hashCode());
		result = prime * result + ((signature == null) ? 0 : signature.hashCode());
		result = prime * result + ((transportKey == null) ? 0 : transportKey.hashCode());
		result = prime * result + ((uniqueIdentifier != null) ? uniqueIdentifier.hashCode() : 0);

		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		// Compares fields in hashCode's order. The first three mismatches return false directly,
		// and only the last field sets result.
		boolean result = true;

		if (this != obj) {
			if (obj == null) {
				result = false;
			} else if (getClass() != obj.getClass()) {
				result = false;
			} else {
				final ConfirmRegistrationRequestBody other = (ConfirmRegistrationRequestBody) obj;

				if (platform == null) {
					if (other.platform != null) {
						return false;
					}
				} else if (!platform.equals(other.platform)) {
					return false;
				}

				if (signature == null) {
					if (other.signature != null) {
						return false;
					}
				} else if (!signature.equals(other.signature)) {
					return false;
				}

				if (transportKey == null) {
					if (other.transportKey != null) {
						return false;
					}
				} else if (!transportKey.equals(other.transportKey)) {
					return false;
				}

				if (uniqueIdentifier == null) {
					if (other.uniqueIdentifier != null) {
						result = false;
					}
				} else if (!uniqueIdentifier.equals(other.uniqueIdentifier)) {
					result = false;
				}
			}
		}

		return result;
	}


}
