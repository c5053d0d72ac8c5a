/*
 * Wraps the key repository bytes of a key transfer request in an OctetString and moves it to and
 * from an unaligned PER stream through Codec. Decoding replaces the field with what the stream
 * holds. Equality and hashing depend only on that octet string.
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

/**
 * Request body of a key transfer (type 39) with a single key repository octet string and no
 * defaulted components, so getPreamble returns null.
 */
public class TransferKeyRequestBody extends Sequence implements Body {

	private OctetString keyRepository;

	/**
	 * Leaves keyRepository null until doDecode reads it.
	 */
	public TransferKeyRequestBody() {
	}

	public TransferKeyRequestBody(byte[] keyRepository) {
		this.keyRepository = new OctetString(keyRepository);
	}

	@Override
	public Preamble getPreamble() {
		return null;
	}

	@Override
	protected void doEncode(UperOutputStream out) {
		Codec.encode(out, keyRepository);
	}

	@Override
	protected void doDecode(UperInputStream in, Preamble preamble) {
		keyRepository = Codec.decode(in, OctetString.class);
	}

	public OctetString getKeyRepository() {
		return keyRepository;
	}

	@Override
	public String toString() {
		return this.toString(0);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		TransferKeyRequestBody that = (TransferKeyRequestBody) o;

		return keyRepository != null ? keyRepository.equals(that.keyRepository) : that.keyRepository == null;
	}

	@Override
	public int hashCode() {
		// Unlike the other bodies there is no 31 offset: a null repository hashes to 0, which
		// still agrees with equals treating two nulls as equal.
		return keyRepository != null ? keyRepository.hashCode() : 0;
	}

	@Override
	public String toString(int hLevel) {
		// Builds the same header, attribute line and footer as the other bodies, through a
		// StringBuilder instead of string concatenation.
		StringBuilder builder = new StringBuilder();
		builder.append(PrintUtil.header(this.getClass()));
		builder.append(PrintUtil.attribute(hLevel, "keyRepository", keyRepository));
		builder.append(PrintUtil.footer(hLevel));
		return builder.toString();
	}
}
