/*
 * Models the mobile-side message header as an eight-field sequence that is written to and read
 * from an unaligned PER stream. The convenience constructor turns non-positive numeric arguments
 * into absent optional fields, while the no-argument constructor leaves every field null so a
 * decode can fill it. getPreamble, doEncode and doDecode must agree on field order. The three
 * optional fields appear in the preamble, are encoded against a null default and are read back
 * through that preamble. The other five fields are written without a default. equals and hashCode
 * compare all eight fields.
 */
package br.com.jalvalor.icpm.messages.entities.v7.header;

import br.com.jalvalor.icpm.messages.base.types.ContextualBinaryType;
import br.com.jalvalor.icpm.messages.base.types.IntegralType;
import br.com.jalvalor.icpm.messages.base.types.asn1.Sequence;
import br.com.jalvalor.icpm.messages.base.util.Codec;
import br.com.jalvalor.icpm.messages.entities.v7.fixed.Type;
import br.com.jalvalor.icpm.messages.entities.v7.fixed.Version;
import br.com.jalvalor.icpm.messages.entities.v7.header.basic.AdditionalServices;
import br.com.jalvalor.icpm.messages.entities.v7.header.basic.AuthAlgorithm;
import br.com.jalvalor.icpm.messages.entities.v7.header.basic.AuthInfo;
import br.com.jalvalor.icpm.messages.entities.v7.header.basic.MobileInfo;
import br.com.jalvalor.icpm.messages.entities.v7.header.basic.SymmetricCipher;
import br.com.jalvalor.icpm.messages.entities.v7.header.basic.SymmetricKey;
import br.com.jalvalor.icpm.messages.v7.entities.simple.TransactionId;
import br.com.jalvalor.icpm.messages.v7.entities.simple.UserId;
import br.com.jalvalor.icpm.per.unaligned.Preamble;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import esec.print.PrintUtil;

public class MobileHeader extends Sequence implements BaseHeader {

	public MobileHeader() {
	}
	
	/**
	 * Builds a header ready to encode. userId and symmetricKey are wrapped together in a
	 * MobileInfo, and additional services cannot be set through this constructor.
	 */
	public MobileHeader(int version, int type, int generatingType,
			long transactionId, long userId, SymmetricKey symmetricKey) {
		
		this.version = new Version(version);
		this.type = new Type(type);
		// Zero or negative means absent: generatingType 0 leaves the field null, which matches its
		// null default, while generatingType 3 becomes a Type of 3.
		this.generatingType = generatingType <= 0 ? null : new Type(generatingType);
		// Same rule as generatingType, applied to the long transaction id: -1 or 0 gives null.
		this.transactionId = transactionId <= 0 ? null : new TransactionId(transactionId);
		this.additionalServices = null;
		this.mobileInfo = new MobileInfo(new UserId(userId), symmetricKey);
		// Cipher and auth info start from the same zero-coded values the server header uses, and
		// the first AuthInfo argument is null.
		this.cipher = new SymmetricCipher(0);
		this.authInfo = new AuthInfo(null, new AuthAlgorithm(0));
	}

	/**
	 * These package-private fields are listed in the order doEncode writes them, so keep them
	 * aligned with doEncode and doDecode when adding one.
	 */
	Version version;
	Type type;
	Type generatingType;
	TransactionId transactionId;
	AdditionalServices additionalServices;
	MobileInfo mobileInfo;
	SymmetricCipher cipher;
	AuthInfo authInfo;

	/**
	 * Lists the optional fields in encoding order. The null second argument supplies no per-field
	 * defaults, unlike the server header, which gives one default per optional field.
	 */
	@Override
	protected Preamble getPreamble() {
		return Preamble.ofSequence(new Object[] {
				generatingType, transactionId, additionalServices }, null);
	}

	@Override
	protected void doEncode(UperOutputStream out) {
		Codec.encode(out, version);
		Codec.encode(out, type);
		// Optional fields pass null as their default, matching the entries getPreamble reports for
		// them.
		Codec.encode(out, generatingType, null);
		Codec.encode(out, transactionId, null);
		Codec.encode(out, additionalServices, null);
		Codec.encode(out, mobileInfo);
		Codec.encode(out, cipher);
		Codec.encode(out, authInfo);
	}

	@Override
	protected void doDecode(UperInputStream in, Preamble preamble) {
		// Reads the fields in exactly the order doEncode wrote them. The optional ones are decoded
		// with the preamble, which must list them in this same order.
		version = Codec.decode(in, Version.class);
		type = Codec.decode(in, Type.class);
		generatingType = Codec.decode(in, Type.class, preamble);
		transactionId = Codec.decode(in, TransactionId.class, preamble);
		additionalServices = Codec.decode(in, AdditionalServices.class, preamble);
		mobileInfo = Codec.decode(in, MobileInfo.class);
		cipher = Codec.decode(in, SymmetricCipher.class);
		authInfo = Codec.decode(in, AuthInfo.class);
	}

	@Override
	public IntegralType getVersion() {
		return this.version;
	}

	public void setVersion(Version version) {
		this.version = version;
	}

	@Override
	public IntegralType getType() {
		return this.type;
	}

	/**
	 * Converts any IntegralType into a Type by copying its value, so the stored field keeps its
	 * concrete class. An argument statically typed as Type reaches the overload below instead.
	 */
	@Override
	public void setType(IntegralType type) {
		this.type = new Type(type.getValue());
	}

	public void setType(Type type) {
		this.type = type;
	}

	public Type getGeneratingType() {
		return generatingType;
	}

	public void setGeneratingType(Type generatingType) {
		this.generatingType = generatingType;
	}

	public TransactionId getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(TransactionId transactionId) {
		this.transactionId = transactionId;
	}

	public AdditionalServices getAdditionalServices() {
		return additionalServices;
	}

	public void setAdditionalServices(AdditionalServices additionalServices) {
		this.additionalServices = additionalServices;
	}

	public MobileInfo getMobileInfo() {
		return mobileInfo;
	}

	public void setMobileInfo(MobileInfo mobileInfo) {
		this.mobileInfo = mobileInfo;
	}

	@Override
	public SymmetricCipher getCipher() {
		return cipher;
	}

	@Override
	public void setCipher(SymmetricCipher cipher) {
		this.cipher = cipher;
	}

	@Override
	public ContextualBinaryType getAuthInfo() {
		return authInfo;
	}

	@Override
	public void setAuthInfo(ContextualBinaryType authInfo) {
		// Narrows with a cast, so passing any ContextualBinaryType that is not an AuthInfo throws
		// ClassCastException.
		this.authInfo = (AuthInfo) authInfo;
	}

	@Override
	public String toString() {
		return toString(0);
	}

	/**
	 * Prints every field in encoding order, passing level through to PrintUtil, with a header
	 * naming the runtime class.
	 */
	@Override
	public String toString(int level) {
		return PrintUtil.header(getClass()) +
				PrintUtil.attribute(level, "version", this.version) +
				PrintUtil.attribute(level, "type", this.type) +
				PrintUtil.attribute(level, "generatingType", this.generatingType) +
				PrintUtil.attribute(level, "transactionId", this.transactionId) +
				PrintUtil.attribute(level, "additionalServices", this.additionalServices) +
				PrintUtil.attribute(level, "mobileInfo", this.mobileInfo) +
				PrintUtil.attribute(level, "cipher", this.cipher) +
				PrintUtil.attribute(level, "authInfo", this.authInfo) +
				PrintUtil.footer(level);
	}

	/**
	 * Combines all eight fields with the 31-multiplier scheme, counting null as 0. It covers the
	 * same fields as equals, so equal headers hash equally.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((additionalServices == null) ? 0 : additionalServices.hashCode());
		result = prime * result + ((authInfo == null) ? 0 : authInfo.hashCode());
		result = prime * result + ((cipher == null) ? 0 : cipher.hashCode());
		result = prime * result
				+ ((generatingType == null) ? 0 : generatingType.hashCode());
		result = prime * result + ((mobileInfo == null) ? 0 : mobileInfo.hashCode());
		result = prime * result
				+ ((transactionId == null) ? 0 : transactionId.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		result = prime * result + ((version == null) ? 0 : version.hashCode());
		return result;
	}

	/**
	 * Requires the exact same runtime class, then compares each of the eight fields, treating two
	 * nulls as equal; the first field that differs ends the check.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MobileHeader other = (MobileHeader) obj;
		if (additionalServices == null) {
			if (other.additionalServices != null)
				return false;
		} else if (!additionalServices.equals(other.additionalServices))
			return false;
		if (authInfo == null) {
			if (other.authInfo != null)
				return false;
		} else if (!authInfo.equals(other.authInfo))
			return false;
		if (cipher == null) {
			if (other.cipher != null)
				return false;
		} else if (!cipher.equals(other.cipher))
			return false;
		if (generatingType == null) {
			if (other.generatingType != null)
				return false;
		} else if (!generatingType.equals(other.generatingType))
			return false;
		if (mobileInfo == null) {
			if (other.mobileInfo != null)
				return false;
		} else if (!mobileInfo.equals(other.mobileInfo))
			return false;
		if (transactionId == null) {
			if (other.transactionId != null)
				return false;
		} else if (!transactionId.equals(other.transactionId))
			return false;
		if (type == null) {
			if (other.type != null)
				return false;
		} else if (!type.equals(other.type))
			return false;
		if (version == null) {
			if (other.version != null)
				return false;
		} else if (!version.equals(other.version))
			return false;
		return true;
	}
	
	
}
