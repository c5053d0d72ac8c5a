/*
 * Holds an authentication octet string with the algorithm that produced it, and serialises the
 * pair as a sequence through Codec. Encode writes authentication then algorithm, and decode reads
 * them back in that same order. Only the authentication field gets the preamble, and it is also
 * the one object named in getPreamble. The ContextualBinaryType methods expose the raw bytes and
 * the algorithm number to callers that need only those two.
 */
package br.com.jalvalor.icpm.messages.entities.v7.header.basic;

import br.com.jalvalor.icpm.messages.base.types.ContextualBinaryType;
import br.com.jalvalor.icpm.messages.base.types.asn1.OctetString;
import br.com.jalvalor.icpm.messages.base.types.asn1.Sequence;
import br.com.jalvalor.icpm.messages.base.util.Codec;
import br.com.jalvalor.icpm.per.unaligned.Preamble;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import esec.print.PrintUtil;

public class AuthInfo extends Sequence implements ContextualBinaryType {

	private OctetString authentication;
	private AuthAlgorithm authAlgorithm;

	public AuthInfo() {}

	public AuthInfo(OctetString authentication, AuthAlgorithm authAlgorithm) {
		this.authentication = authentication;
		this.authAlgorithm = authAlgorithm;
	}

	/**
	 * The trailing null argument here and the preamble passed in doDecode belong to the field
	 * listed in getPreamble; changing one means changing all three.
	 */
	@Override
	protected void doEncode(UperOutputStream out) {
		Codec.encode(out, authentication, null);
		Codec.encode(out, authAlgorithm);
	}

	@Override
	protected void doDecode(UperInputStream in, Preamble preamble) {
		authentication = (OctetString) Codec.decode(in, OctetString.class, preamble);
		authAlgorithm = (AuthAlgorithm) Codec.decode(in, AuthAlgorithm.class);
	}

	public OctetString getAuthentication() {
		return authentication;
	}

	public void setAuthentication(OctetString authentication) {
		this.authentication = authentication;
	}

	public AuthAlgorithm getAuthAlgorithm() {
		return authAlgorithm;
	}

	public void setAuthAlgorithm(AuthAlgorithm authAlgorithm) {
		this.authAlgorithm = authAlgorithm;
	}

	@Override
	public String toString() {
		return toString(0);
	}

	@Override
	public String toString(int level) {
		StringBuilder b = new StringBuilder();

		b.append(PrintUtil.header(this.getClass()));
		b.append(PrintUtil.attribute(level, "authentication", authentication));
		b.append(PrintUtil.attribute(level, "authAlgorithm", authAlgorithm));
		b.append(PrintUtil.footer(level));

		return b.toString();
	}

	/**
	 * Hashes authAlgorithm first, then authentication; with both null the result is 31 * (31 * 1 +
	 * 0) + 0 = 961.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = (prime * result) + ((authAlgorithm == null) ? 0 : authAlgorithm.hashCode());
		result = (prime * result) + ((authentication == null) ? 0 : authentication.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Exact class match, so a subclass instance never equals an AuthInfo.
		if (getClass() != obj.getClass()) {
			return false;
		}
		AuthInfo other = (AuthInfo) obj;
		if (authAlgorithm == null) {
			if (other.authAlgorithm != null) {
				return false;
			}
		} else if (!authAlgorithm.equals(other.authAlgorithm)) {
			return false;
		}
		if (authentication == null) {
			if (other.authentication != null) {
				return false;
			}
		} else if (!authentication.equals(other.authentication)) {
			return false;
		}
		return true;
	}

	@Override
	protected Preamble getPreamble() {
		return Preamble.ofSequence(new Object[] { authentication }, null);
	}

	/**
	 * Dereferences authentication without a check, so it throws NullPointerException when that
	 * field is unset.
	 */
	@Override
	public byte[] getValue() {
		return getAuthentication().value;
	}

	/**
	 * Reports the algorithm's getValue() result, so authAlgorithm must be set before this is
	 * called.
	 */
	@Override
	public int getType() {
		return getAuthAlgorithm().getValue();
	}

}
