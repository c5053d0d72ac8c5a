/*
 * Carries the body of a certificate import request: a hardware-generation flag, the certificate
 * bytes and an ownership proof, written to and read from an unaligned PER stream. The flag starts
 * at a shared default and is compared against it. That default appears both in the preamble built
 * by getPreamble and in the encode call, and doDecode passes the preamble back in when it reads
 * the flag. doEncode and doDecode handle the three components in the same fixed order, and the
 * stream only lines up while both keep that order.
 */
package br.com.jalvalor.icpm.messages.entities.body;

import br.com.jalvalor.icpm.messages.base.Body;
import br.com.jalvalor.icpm.messages.base.types.asn1.BOOLEAN;
import br.com.jalvalor.icpm.messages.base.types.asn1.OctetString;
import br.com.jalvalor.icpm.messages.base.types.asn1.Sequence;
import br.com.jalvalor.icpm.messages.base.util.Codec;
import br.com.jalvalor.icpm.per.unaligned.Preamble;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import esec.print.PrintUtil;

public class ImportCertificateRequestBody extends Sequence implements Body {
	/**
	 * Shared default for the flag. Bodies made by the no-argument constructor start with this
	 * instance, and getPreamble and doEncode use the same instance as their reference, so changing
	 * it changes both what a new body holds and what the flag is compared against.
	 */
	private static final BOOLEAN DEFAULT_GENERATED_IN_HARDWARE = BOOLEAN.TRUE;

	//------ Component list-----------------------------------------------------
	private BOOLEAN generatedInHardware = DEFAULT_GENERATED_IN_HARDWARE;
	private OctetString certificate;
	private OctetString ownershipProof;
	
	//------ Constructors-------------------------------------------------------
	public ImportCertificateRequestBody() {
	}
	
	/**
	 * Wraps the primitive flag and both byte arrays in their ASN.1 holder types. The no-argument
	 * constructor instead leaves certificate and ownershipProof null, for doDecode or the setters
	 * to fill.
	 */
	public ImportCertificateRequestBody(boolean generatedInHardware,
			byte[] certificate, byte[] ownershipProof) {
		this.generatedInHardware = new BOOLEAN(generatedInHardware);
		this.certificate = new OctetString(certificate);
		this.ownershipProof = new OctetString(ownershipProof);
	}

	@Override
	public Preamble getPreamble() {
		// Pairs the one defaulted component with its default. Certificate and ownershipProof are
		// not listed, so only the flag takes part in the preamble.
		return Preamble.ofSequence(
				new Object[] { generatedInHardware },
				new Object[] { DEFAULT_GENERATED_IN_HARDWARE });
	}

	@Override
	protected void doEncode(UperOutputStream out) {
		// The default is passed alongside the value here as well as in getPreamble, so both places
		// must keep naming the same constant.
		Codec.encode(out, generatedInHardware, DEFAULT_GENERATED_IN_HARDWARE);
		Codec.encode(out, certificate);
		Codec.encode(out, ownershipProof);
	}

	@Override
	protected void doDecode(UperInputStream in, Preamble preamble){
		// Only the flag read takes the preamble, matching the flag being the only entry given to
		// Preamble.ofSequence. The reads follow the write order in doEncode: flag, certificate,
		// ownershipProof.
		generatedInHardware = (BOOLEAN) Codec.decode(in, BOOLEAN.class, preamble);
		certificate = (OctetString) Codec.decode(in, OctetString.class);
		ownershipProof = (OctetString) Codec.decode(in, OctetString.class);
	}
	
	//------ Generated getters and setters--------------------------------------
	public BOOLEAN getGeneratedInHardware() {
		return this.generatedInHardware;
	}
	public void setGeneratedInHardware(BOOLEAN generatedInHardware) {
		this.generatedInHardware = generatedInHardware;
	}
	public OctetString getOwnershipProof() {
		return this.ownershipProof;
	}
	public void setOwnershipProof(OctetString ownershipProof) {
		this.ownershipProof = ownershipProof;
	}
	public OctetString getCertificate() {
		return this.certificate;
	}
	public void setCertificate(OctetString certificate) {
		this.certificate = certificate;
	}
	
	//------ Generated methods--------------------------------------------------
	@Override
	public int hashCode() {
		// Folds the three components in declaration order with multiplier 31, and a null one adds
		// 0. If all three were null the result would be 31*(31*(31*1+0)+0)+0 = 29791.
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ((this.generatedInHardware == null) ? 0
						: this.generatedInHardware.hashCode());
		result = prime * result
				+ ((this.certificate == null) ? 0 : this.certificate.hashCode());
		result = prime
				* result
				+ ((this.ownershipProof == null) ? 0 : this.ownershipProof.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same class, so an instance of a subclass never compares equal, even
		// when its component values match.
		if (this.getClass() != obj.getClass())
			return false;
		ImportCertificateRequestBody other = (ImportCertificateRequestBody) obj;
		if (this.generatedInHardware == null) {
			if (other.generatedInHardware != null)
				return false;
		}
		else if (!this.generatedInHardware.equals(other.generatedInHardware))
			return false;
		if (this.certificate == null) {
			if (other.certificate != null)
				return false;
		}
		else if (!this.certificate.equals(other.certificate))
			return false;
		if (this.ownershipProof == null) {
			if (other.ownershipProof != null)
				return false;
		}
		else if (!this.ownershipProof.equals(other.ownershipProof))
			return false;
		return true;
	}
	@Override
	public String toString() {
		return this.toString(0);
	}
	@Override
	public String toString(int hLevel) {
		StringBuilder builder = new StringBuilder();
		
		// Prints ownershipProof before certificate, which is the reverse of the order they take on
		// the wire.
		builder.append(PrintUtil.header(this.getClass()));
		builder.append(PrintUtil.attribute(hLevel, "generatedInHardware", this.generatedInHardware));
		builder.append(PrintUtil.attribute(hLevel, "ownershipProof", this.ownershipProof));
		builder.append(PrintUtil.attribute(hLevel, "certificate", this.certificate));
		builder.append(PrintUtil.footer(hLevel));
		
		return builder.toString();
	}
}
