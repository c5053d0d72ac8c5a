/*
 * Carries a single signature as an octet string in the response body to a private-key import,
 * encoded to and decoded from an unaligned PER stream. It has no defaulted components, so
 * getPreamble returns null and doDecode ignores the preamble it is given. equals, hashCode and
 * toString all rest on the signature alone.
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

public class ImportPrivateKeyResponseBody extends Sequence implements Body{
	//------ Component list-----------------------------------------------------
		
		private OctetString signature;
		
		//------ Constructors-------------------------------------------------------
		public ImportPrivateKeyResponseBody() {
		}
		
		/**
		 * Wraps the given bytes. The no-argument constructor leaves signature null until doDecode
		 * or setSignature sets it.
		 */
		public ImportPrivateKeyResponseBody(byte[] signature)
		{
			this.signature = new OctetString(signature);
		}
		
		@Override
		public Preamble getPreamble() {
			// There are no optional or defaulted components, so there is no preamble to build.
			return null;
		}

		@Override
		protected void doDecode(UperInputStream input, Preamble preamble) {
			signature = (OctetString) Codec.decode(input, OctetString.class);
		}

		@Override
		protected void doEncode(UperOutputStream output) {
			Codec.encode(output, signature);
		}
		
		//------ Generated getters and setters--------------------------------------
		public OctetString getSignature() {
			return signature;
		}

		public void setSignature(OctetString signature) {
			this.signature = signature;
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
			builder.append(PrintUtil.attribute(hLevel, "signature", signature));
			builder.append(PrintUtil.footer(hLevel));
			
			return builder.toString();
		}

	
	
	@Override
	public int hashCode() {
		// With a null signature the result is 31*1+0 = 31; otherwise it is 31 plus the signature's
		// hash.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.signature == null) ? 0 : this.signature.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same class, so subclass instances never compare equal to this type.
		if (this.getClass() != obj.getClass())
			return false;
		ImportPrivateKeyResponseBody other = (ImportPrivateKeyResponseBody) obj;
		if (this.signature == null) {
			if (other.signature != null)
				return false;
		}
		else if (!this.signature.equals(other.signature))
			return false;
		return true;
	}

}
