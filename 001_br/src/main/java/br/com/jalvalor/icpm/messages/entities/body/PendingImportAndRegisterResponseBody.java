/*
 * Carries a keystore as one octet string in the response body to a pending import-and-register
 * operation, encoded to and decoded from an unaligned PER stream. There are no defaulted
 * components, so getPreamble returns null, and equality, hashing and printing all depend on the
 * keystore alone.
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

public class PendingImportAndRegisterResponseBody extends Sequence implements Body {
	
	
	/*
	Parameter keystore
	*/
	private OctetString keystore;
	
	public PendingImportAndRegisterResponseBody() {
	}
	
	/**
	 * Wraps the given bytes. The no-argument constructor leaves keystore null for doDecode or
	 * setKeystore to fill.
	 */
	public PendingImportAndRegisterResponseBody(byte[] keystore) {
		this.keystore = new OctetString(keystore);
	}
	
	@Override
	public Preamble getPreamble() {
		return null;
	}
	
	@Override
	protected void doEncode(UperOutputStream out) {
		Codec.encode(out, keystore);
	}
	
	@Override
	protected void doDecode(UperInputStream in, Preamble preamble) {
		keystore = (OctetString) Codec.decode(in, OctetString.class);
	}
	
	public OctetString getKeystore() {
		return keystore;
	}

	public void setKeystore(OctetString keystore) {
		this.keystore = keystore;
	}

	@Override
	public String toString() {
		return this.toString(0);
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		PendingImportAndRegisterResponseBody that = (PendingImportAndRegisterResponseBody) o;

		return keystore != null ? keystore.equals(that.keystore) : that.keystore == null;

	}

	@Override
	public int hashCode() {
		// The hash is the keystore's own hash, or 0 when it is null, which matches equals treating
		// two null keystores as equal.
		return keystore != null ? keystore.hashCode() : 0;
	}

	@Override
	public String toString(int hLevel) {
		StringBuilder builder = new StringBuilder();
		builder.append(PrintUtil.header(this.getClass()));
		builder.append(PrintUtil.attribute(hLevel, "keystore", keystore));
		builder.append(PrintUtil.footer(hLevel));
		return builder.toString();
	}
	
	
}
