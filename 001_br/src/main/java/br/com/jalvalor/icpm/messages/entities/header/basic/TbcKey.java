/*
 * Holds three octet strings, each of them OPTIONAL, and encodes them as a UPER sequence.
 * getPreamble lists all three in declaration order. doEncode writes each with the optional form,
 * and doDecode passes the same preamble to each read, so the three orders must agree. Any
 * combination of present fields is allowed, including none.
 */
package br.com.jalvalor.icpm.messages.entities.header.basic;

import br.com.jalvalor.icpm.messages.base.types.asn1.OctetString;
import br.com.jalvalor.icpm.messages.base.types.asn1.Sequence;
import br.com.jalvalor.icpm.messages.base.util.Codec;
import br.com.jalvalor.icpm.per.unaligned.Preamble;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import esec.print.PrintUtil;

/*
TbcKey ::= SEQUENCE {
	secretKey		OCTET STRING OPTIONAL,
	serverAuthKey	OCTET STRING OPTIONAL,
	mobileAuthKey	OCTET STRING OPTIONAL }
 */
@SuppressWarnings("serial")
public class TbcKey extends Sequence {

	/**
	 * Package-private fields, reachable directly by other classes in this package.
	 */
	OctetString secretKey;
	OctetString serverAuthKey;
	OctetString mobileAuthKey;

	public TbcKey() {
	}

	public TbcKey(OctetString secretKey, OctetString serverAuthKey, OctetString mobileAuthKey) {
		this.secretKey = secretKey;
		this.serverAuthKey = serverAuthKey;
		this.mobileAuthKey = mobileAuthKey;
	}

	/**
	 * All three fields are OPTIONAL, so all three appear in the order they are encoded. Under UPER
	 * each optional component gets one presence bit, giving 0,1,0 when only serverAuthKey is set.
	 */
	@Override
	protected Preamble getPreamble() {
		return Preamble.ofSequence(new Object[] { this.secretKey, this.serverAuthKey, this.mobileAuthKey }, null);
	}

	/**
	 * Each call uses the optional form. Reordering these calls would misplace fields on decode.
	 */
	@Override
	protected void doEncode(UperOutputStream out) {
		Codec.encode(out, this.secretKey, null);
		Codec.encode(out, this.serverAuthKey, null);
		Codec.encode(out, this.mobileAuthKey, null);
	}

	/**
	 * Reads in the order secretKey, serverAuthKey, mobileAuthKey, each against the shared
	 * preamble.
	 */
	@Override
	protected void doDecode(UperInputStream in, Preamble preamble) {
		this.secretKey = (OctetString) Codec.decode(in, OctetString.class, preamble);
		this.serverAuthKey = (OctetString) Codec.decode(in, OctetString.class, preamble);
		this.mobileAuthKey = (OctetString) Codec.decode(in, OctetString.class, preamble);
	}

	public OctetString getSecretKey() {
		return secretKey;
	}

	public void setSecretKey(OctetString secretKey) {
		this.secretKey = secretKey;
	}

	public OctetString getServerAuthKey() {
		return serverAuthKey;
	}

	public void setServerAuthKey(OctetString serverAuthKey) {
		this.serverAuthKey = serverAuthKey;
	}

	public OctetString getMobileAuthKey() {
		return mobileAuthKey;
	}

	public void setMobileAuthKey(OctetString mobileAuthKey) {
		this.mobileAuthKey = mobileAuthKey;
	}

	public String toString() {
		return toString(0);
	}

	public String toString(int indent) {
		StringBuilder buffer = new StringBuilder(PrintUtil.header(getClass()));
		buffer.append(PrintUtil.attribute(indent, "secretKey", secretKey));
		buffer.append(PrintUtil.attribute(indent, "serverAuthKey", serverAuthKey));
		buffer.append(PrintUtil.attribute(indent, "mobileAuthKey", mobileAuthKey));
		buffer.append(PrintUtil.footer(indent));
		return buffer.toString();
	}

	/**
	 * Combines mobileAuthKey, secretKey and serverAuthKey in that order. With all three null the
	 * result is 31*(31*(31+0)+0)+0 = 29791.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mobileAuthKey == null) ? 0 : mobileAuthKey.hashCode());
		result = prime * result + ((secretKey == null) ? 0 : secretKey.hashCode());
		result = prime * result + ((serverAuthKey == null) ? 0 : serverAuthKey.hashCode());
		return result;
	}

	/**
	 * Requires an exact class match, and each of the three fields must be both null or equal.
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TbcKey other = (TbcKey) obj;
		if (mobileAuthKey == null) {
			if (other.mobileAuthKey != null)
				return false;
		}
		else if (!mobileAuthKey.equals(other.mobileAuthKey))
			return false;
		if (secretKey == null) {
			if (other.secretKey != null)
				return false;
		}
		else if (!secretKey.equals(other.secretKey))
			return false;
		if (serverAuthKey == null) {
			if (other.serverAuthKey != null)
				return false;
		}
		else if (!serverAuthKey.equals(other.serverAuthKey))
			return false;
		return true;
	}
}
