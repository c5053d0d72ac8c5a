/*
 * Wraps a single 32-bit natural-number token as the request body for popping a message by code,
 * encoded to and decoded from an unaligned PER stream. With no defaulted components, getPreamble
 * returns null and doDecode ignores its preamble argument. Equality, hashing and printing depend
 * only on the token.
 */
package br.com.jalvalor.icpm.messages.entities.body;

import br.com.jalvalor.icpm.messages.base.Body;
import br.com.jalvalor.icpm.messages.base.types.asn1.Sequence;
import br.com.jalvalor.icpm.messages.base.types.numeric.Nat32;
import br.com.jalvalor.icpm.messages.base.util.Codec;
import br.com.jalvalor.icpm.per.unaligned.Preamble;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import esec.print.PrintUtil;

public class PopMessageByCodeRequestBody extends Sequence implements Body{
	//------ Component list-----------------------------------------------------
	
	private Nat32 token;
	
	//------ Constructors-------------------------------------------------------
	public PopMessageByCodeRequestBody() {
	}
	
	/**
	 * Wraps the int in a Nat32. The no-argument constructor leaves token null for doDecode or
	 * setToken to fill.
	 */
	public PopMessageByCodeRequestBody(int token) {
		this.token = new Nat32(token);
	}
	
	@Override
	public Preamble getPreamble() {
		return null;
	}

	@Override
	protected void doDecode(UperInputStream input, Preamble preamble) {
		token = (Nat32) Codec.decode(input, Nat32.class);
	}

	@Override
	protected void doEncode(UperOutputStream output) {
		Codec.encode(output, token);
	}
	
	//------ Generated getters and setters--------------------------------------
	public Nat32 getToken() {
		return token;
	}

	/**
	 * The parameter is named signature, but it replaces the token.
	 */
	public void setToken(Nat32 signature) {
		this.token = signature;
	}

	//------ Generated methods--------------------------------------------------
	@Override
	public String toString() {
		return this.toString(0);
	}

	@Override
	public String toString(int hLevel) {
		StringBuilder builder = new StringBuilder();
		
		builder.append(PrintUtil.header(this.getClass()));
		builder.append(PrintUtil.attribute(hLevel, "token", token));
		builder.append(PrintUtil.footer(hLevel));
		
		return builder.toString();
	}

	
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null token gives 31*1+0 = 31.
		result = prime * result + ((this.token == null) ? 0 : this.token.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (this.getClass() != obj.getClass())
			return false;
		PopMessageByCodeRequestBody other = (PopMessageByCodeRequestBody) obj;
		if (this.token == null) {
			if (other.token != null)
				return false;
		}
		else if (!this.token.equals(other.token))
			return false;
		return true;
	}
	
}
