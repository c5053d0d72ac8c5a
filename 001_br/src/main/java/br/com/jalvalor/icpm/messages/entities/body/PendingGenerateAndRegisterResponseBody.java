/*
 * Describes the response body for a pending generate-and-register operation: a key type as an
 * asymmetric cipher code, plus subject and issuer common names as flexible strings. It is written
 * to and read from an unaligned PER stream. Nothing is defaulted, so getPreamble returns null and
 * doDecode does not use its preamble argument. The wire order is keyType, subjectCN, issuerCN,
 * which differs from the field declaration order; encode, decode, equals, hashCode and toString
 * all follow the wire order.
 */
package br.com.jalvalor.icpm.messages.entities.body;

import br.com.jalvalor.icpm.messages.base.Body;
import br.com.jalvalor.icpm.messages.base.types.TextualType;
import br.com.jalvalor.icpm.messages.base.types.asn1.Sequence;
import br.com.jalvalor.icpm.messages.base.types.string.FlexString;
import br.com.jalvalor.icpm.messages.base.util.Codec;
import br.com.jalvalor.icpm.messages.entities.body.basic.AsymmetricCipher;
import br.com.jalvalor.icpm.per.unaligned.Preamble;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import esec.print.PrintUtil;

public class PendingGenerateAndRegisterResponseBody extends Sequence implements Body {

	//------ Component list-----------------------------------------------------
	private FlexString issuerCN;
	private FlexString subjectCN;
	private AsymmetricCipher keyType;

	//------ Constructors-------------------------------------------------------
	public PendingGenerateAndRegisterResponseBody() {
	}
	
	/**
	 * Arguments arrive as key type, subject, issuer, and each is wrapped in its holder type, with
	 * keytype becoming the AsymmetricCipher code.
	 */
	public PendingGenerateAndRegisterResponseBody(int keytype, String subjectCN,
			String issuerCN) {
		this.issuerCN = new FlexString(issuerCN);
		this.subjectCN = new FlexString(subjectCN);
		this.keyType = new AsymmetricCipher(keytype);
	}

	//------ Methods------------------------------------------------------------
	@Override
	public Preamble getPreamble() {
		return null;
	}

	@Override
	protected void doEncode(UperOutputStream out) {
		// This order must match doDecode exactly. Swapping the two names on one side would read
		// the subject as the issuer without any type error, since both are FlexString.
		Codec.encode(out, keyType);
		Codec.encode(out, subjectCN);
		Codec.encode(out, issuerCN);
	}

	@Override
	protected void doDecode(UperInputStream in, Preamble preamble) {
		keyType = (AsymmetricCipher) Codec.decode(in, AsymmetricCipher.class);
		subjectCN = (FlexString) Codec.decode(in, FlexString.class);
		issuerCN = (FlexString) Codec.decode(in, FlexString.class);
	}

	//------ Generated getters-setters------------------------------------------
	public TextualType getSubjectCN() {
		return this.subjectCN;
	}

	public void setSubjectCN(FlexString subjectCN) {
		this.subjectCN = subjectCN;
	}

	public TextualType getIssuerCN() {
		return this.issuerCN;
	}

	public void setIssuerCN(FlexString issuerCN) {
		this.issuerCN = issuerCN;
	}

	//------ Generated methods--------------------------------------------------
	@Override
	public String toString() {
		return this.toString(0);
	}
	
	public AsymmetricCipher getKeyType() {
		return keyType;
	}

	public void setKeyType(AsymmetricCipher keyType) {
		this.keyType = keyType;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		PendingGenerateAndRegisterResponseBody that = (PendingGenerateAndRegisterResponseBody) o;

		// Each field counts as equal when both values are null or equals agrees. The first
		// mismatch, checked in keyType, subjectCN, issuerCN order, returns false.
		if (keyType != null ? !keyType.equals(that.keyType) : that.keyType != null) return false;
		if (subjectCN != null ? !subjectCN.equals(that.subjectCN) : that.subjectCN != null) return false;
		return issuerCN != null ? issuerCN.equals(that.issuerCN) : that.issuerCN == null;

	}

	@Override
	public int hashCode() {
		// Seeds with keyType's hash rather than 1, so with all three fields null the result is 0.
		// With only keyType set it is 31*31*keyType.hashCode(), with int overflow wrapping.
		int result = keyType != null ? keyType.hashCode() : 0;
		result = 31 * result + (subjectCN != null ? subjectCN.hashCode() : 0);
		result = 31 * result + (issuerCN != null ? issuerCN.hashCode() : 0);
		return result;
	}

	@Override
	public String toString(int hLevel) {
		StringBuilder builder = new StringBuilder();
		
		builder.append(PrintUtil.header(this.getClass()));
		builder.append(PrintUtil.attribute(hLevel, "keyType", keyType));
		builder.append(PrintUtil.attribute(hLevel, "subjectCN", subjectCN));
		builder.append(PrintUtil.attribute(hLevel, "issuerCN", issuerCN));
		builder.append(PrintUtil.footer(hLevel));
		
		return builder.toString();
	}
	
	
}
