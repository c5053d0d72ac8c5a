/*
 * Builds the request body that pops a message by code and registers in the same request: a QR code
 * string plus a nested auto-registration details structure, encoded to and decoded from an
 * unaligned PER stream. The convenience constructor assembles the details object from four loose
 * values. doEncode and doDecode handle qrCode first, then registrationDetails. No components are
 * defaulted, so getPreamble returns null.
 */
package br.com.jalvalor.icpm.messages.entities.body;

import br.com.jalvalor.icpm.messages.base.Body;
import br.com.jalvalor.icpm.messages.base.types.TextualType;
import br.com.jalvalor.icpm.messages.base.types.asn1.Sequence;
import br.com.jalvalor.icpm.messages.base.types.string.FlexString;
import br.com.jalvalor.icpm.messages.base.util.Codec;
import br.com.jalvalor.icpm.messages.entities.body.basic.AutoRegistrationRequestDetails;
import br.com.jalvalor.icpm.per.unaligned.Preamble;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import esec.print.PrintUtil;

public class PopMessageByCodeAndRegisterRequestBody extends Sequence implements Body {
	
	private FlexString qrCode;
	private AutoRegistrationRequestDetails registrationDetails;
	
	public PopMessageByCodeAndRegisterRequestBody() {
	}
	
	@Override
	public Preamble getPreamble() {
		return null;
	}

	/**
	 * platformType, platformVersion, oldDeviceAlias and randomPassword are forwarded in the same
	 * order to AutoRegistrationRequestDetails; only qrCode is kept directly on this body.
	 */
	public PopMessageByCodeAndRegisterRequestBody(String qrCode, int platformType, String platformVersion,
			String oldDeviceAlias, String randomPassword) {
		this.qrCode = new FlexString(qrCode);
		this.registrationDetails = new AutoRegistrationRequestDetails(platformType, platformVersion, oldDeviceAlias, randomPassword);
	}
	
	@Override
	protected void doEncode(UperOutputStream out) {
		Codec.encode(out, qrCode);
		// The nested details are encoded as one component after qrCode, and doDecode must read
		// them in the same position.
		Codec.encode(out, registrationDetails);		
	}

	@Override
	protected void doDecode(UperInputStream in, Preamble preamble) {
		qrCode = (FlexString) Codec.decode(in, FlexString.class);
		registrationDetails = (AutoRegistrationRequestDetails) Codec.decode(in, AutoRegistrationRequestDetails.class);
	}

	/**
	 * Exposed as TextualType but can only be set as FlexString.
	 */
	public TextualType getQrCode() {
		return qrCode;
	}

	public void setQrCode(FlexString qrCode) {
		this.qrCode = qrCode;
	}

	public AutoRegistrationRequestDetails getRegistrationDetails() {
		return registrationDetails;
	}

	public void setRegistrationDetails(AutoRegistrationRequestDetails registrationDetails) {
		this.registrationDetails = registrationDetails;
	}
	
	@Override
	public String toString() {
		return this.toString(0);
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		PopMessageByCodeAndRegisterRequestBody that = (PopMessageByCodeAndRegisterRequestBody) o;

		if (qrCode != null ? !qrCode.equals(that.qrCode) : that.qrCode != null) return false;
		return registrationDetails != null ? registrationDetails.equals(that.registrationDetails) : that.registrationDetails == null;

	}

	@Override
	public int hashCode() {
		// Starts from qrCode's hash, or 0 if it is null, then computes 31*result plus the details
		// hash, so both null gives 0.
		int result = qrCode != null ? qrCode.hashCode() : 0;
		result = 31 * result + (registrationDetails != null ? registrationDetails.hashCode() : 0);
		return result;
	}

	@Override
	public String toString(int hLevel) {
		StringBuilder builder = new StringBuilder();
		builder.append(PrintUtil.header(this.getClass()));
		builder.append(PrintUtil.attribute(hLevel, "qrCode", qrCode));
		builder.append(PrintUtil.attribute(hLevel, "registrationDetails", registrationDetails));
		builder.append(PrintUtil.footer(hLevel));
		return builder.toString();
	}
	
}
