/*
 * Carries a Nat32 token and a FlexString identifier as a sequence with no preamble, each field
 * encoded and decoded through Codec. doEncode writes token and then uniqueIdentifier, and doDecode
 * reads them back in that same order, so the two methods must change together or the decoded
 * fields will be misread. The int/String constructor wraps raw values, while the no-argument
 * constructor leaves both fields for doDecode or the setters to fill. equals and hashCode cover
 * the same two fields and treat two nulls as equal, so they stay consistent.
 */
package br.com.jalvalor.icpm.messages.entities.body.basic;

import br.com.jalvalor.icpm.messages.base.types.TextualType;
import br.com.jalvalor.icpm.messages.base.types.asn1.Sequence;
import br.com.jalvalor.icpm.messages.base.types.numeric.Nat32;
import br.com.jalvalor.icpm.messages.base.types.string.FlexString;
import br.com.jalvalor.icpm.messages.base.util.Codec;
import br.com.jalvalor.icpm.per.unaligned.Preamble;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import esec.print.PrintUtil;

public class ConfirmRegistrationTbs extends Sequence{


	private Nat32 token;
	
	private FlexString uniqueIdentifier;

	/**
	 * Both fields stay null until doDecode or the setters assign them.
	 */
	public ConfirmRegistrationTbs(){
	}
	

	public ConfirmRegistrationTbs(int token, String uniqueIdentifier) {
		super();
		
		this.token = new Nat32(token);
		this.uniqueIdentifier = new FlexString(uniqueIdentifier);
	}




	
	@Override
	public Preamble getPreamble() {
		// No preamble is produced, which matches doDecode ignoring its preamble argument.
		return null;
	}
	
	



	@Override
	protected void doEncode(UperOutputStream out) {
		
		Codec.encode(out, token);
		
		Codec.encode(out, uniqueIdentifier);
		

	}




	@Override
	protected void doDecode(UperInputStream in, Preamble preamble) {
		
		// The casts assume Codec.decode returns an instance of the class it was asked for; the
		// reading order mirrors doEncode.
		this.token= (Nat32) Codec.decode(in, Nat32.class);
		
		this.uniqueIdentifier= (FlexString) Codec.decode(in, FlexString.class);

	}

	
	public Nat32 getToken() {
		return token;
	}
	public void setToken(Nat32 token) {
		this.token = token;
	}

	
	/**
	 * Returns the wider TextualType, although the setter accepts only a FlexString.
	 */
	public TextualType getUniqueIdentifier() {
		return uniqueIdentifier;
	}
	public void setUniqueIdentifier(FlexString uniqueIdentifier) {
		this.uniqueIdentifier = uniqueIdentifier;
	}


	@Override
	public String toString() {
		return toString(0);
	}

	@Override
	public String toString(int wc) {
		return PrintUtil.header(this.getClass())
				+ PrintUtil.attribute(wc, "token", token)
				+ PrintUtil.attribute(wc, "uniqueIdentifier", uniqueIdentifier )  
				+ PrintUtil.footer(wc);
		
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((token == null) ? 0 : token.hashCode());
		result = prime
				* result
				+ ((uniqueIdentifier == null) ? 0 : uniqueIdentifier.hashCode());
		return result;
	}

	
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ConfirmRegistrationTbs other = (ConfirmRegistrationTbs) obj;
		if (token == null) {
			if (other.token != null)
				return false;
		} else if (!token.equals(other.token))
			return false;
		if (uniqueIdentifier == null) {
			if (other.uniqueIdentifier != null)
				return false;
		} else if (!uniqueIdentifier.equals(other.uniqueIdentifier))
			return false;
		return true;
	}

	
	
	

	
	
	
	
	
}
