/*
 * Represents the mobile-side header as a sequence of eight fields, written and read in one fixed
 * order. getPreamble names the three fields that may be absent. doEncode and doDecode pass those
 * same three with a null default or the preamble, so whether each is present travels with the
 * preamble. The convenience constructor builds every field from plain numbers. equals and hashCode
 * compare all eight fields, and toString prints them in encode order through PrintUtil.
 */
package br.com.jalvalor.icpm.messages.entities.header;

import br.com.jalvalor.icpm.messages.base.types.ContextualBinaryType;
import br.com.jalvalor.icpm.messages.base.types.IntegralType;
import br.com.jalvalor.icpm.messages.base.types.asn1.Sequence;
import br.com.jalvalor.icpm.messages.base.util.Codec;
import br.com.jalvalor.icpm.messages.entities.fixed.Type;
import br.com.jalvalor.icpm.messages.entities.fixed.Version;
import br.com.jalvalor.icpm.messages.entities.header.basic.AdditionalServices;
import br.com.jalvalor.icpm.messages.entities.header.basic.AuthAlgorithm;
import br.com.jalvalor.icpm.messages.entities.header.basic.AuthInfo;
import br.com.jalvalor.icpm.messages.entities.header.basic.MobileInfo;
import br.com.jalvalor.icpm.messages.entities.header.basic.SymmetricCipher;
import br.com.jalvalor.icpm.messages.entities.header.basic.SymmetricKey;
import br.com.jalvalor.icpm.messages.entities.simple.TransactionId;
import br.com.jalvalor.icpm.messages.entities.simple.UserId;
import br.com.jalvalor.icpm.per.unaligned.Preamble;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import esec.print.PrintUtil;

public class MobileHeader extends Sequence implements BaseHeader {

	Version version;
	Type type;
	Type generatingType;
	TransactionId transactionId;
	AdditionalServices additionalServices;
	MobileInfo mobileInfo;
	SymmetricCipher cipher;
	AuthInfo authInfo;

	/**
	 * Sets nothing, so every field starts null until doDecode or the setters fill it.
	 */
	public MobileHeader() {
	}

	/**
	 * Builds a header ready to encode. A generatingType or transactionId of zero or less becomes
	 * null, so that field is left out. For example, transactionId 0 gives no TransactionId, while
	 * 5 gives TransactionId(5). additionalServices is always null here, the cipher and the auth
	 * algorithm are both 0, and the auth info value itself is null.
	 */
	public MobileHeader(final int version, final int type, final int generatingType, final long transactionId, final long userId, final SymmetricKey symmetricKey) {
		this.version = new Version(version);
		this.type = new Type(type);
		this.generatingType = generatingType <= 0 ? null : new Type(generatingType);
		this.transactionId = transactionId <= 0 ? null : new TransactionId(transactionId);
		this.additionalServices = null;
		this.mobileInfo = new MobileInfo(new UserId(userId), symmetricKey);
		this.cipher = new SymmetricCipher(0);
		this.authInfo = new AuthInfo(null, new AuthAlgorithm(0));
	}

	@Override
	protected Preamble getPreamble() {
		// Lists the same fields, in the same order, as the three-argument Codec calls in doEncode
		// and doDecode. An optional field added later has to appear in all three places.
		final Object[] omittableFields = new Object[] {
			this.generatingType,
			this.transactionId,
			this.additionalServices,
		};
		// No defaults array is given. The optional fields' only default is the null passed in
		// doEncode.
		return Preamble.ofSequence(omittableFields, null);
	}

	@Override
	protected void doEncode(final UperOutputStream out) {
		// This field order is the wire order and must match doDecode. Mandatory fields use the
		// two-argument encode, and optional ones pass null as their default.
		Codec.encode(out, this.version);
		Codec.encode(out, this.type);
		Codec.encode(out, this.generatingType, null);
		Codec.encode(out, this.transactionId, null);
		Codec.encode(out, this.additionalServices, null);
		Codec.encode(out, this.mobileInfo);
		Codec.encode(out, this.cipher);
		Codec.encode(out, this.authInfo);
	}

	@Override
	protected void doDecode(final UperInputStream in, final Preamble preamble) {
		// Reads in exactly the encode order. Only the three optional fields receive the preamble.
		this.version = Codec.decode(in, Version.class);
		this.type = Codec.decode(in, Type.class);
		this.generatingType = Codec.decode(in, Type.class, preamble);
		this.transactionId = Codec.decode(in, TransactionId.class, preamble);
		this.additionalServices = Codec.decode(in, AdditionalServices.class, preamble);
		this.mobileInfo = Codec.decode(in, MobileInfo.class);
		this.cipher = Codec.decode(in, SymmetricCipher.class);
		this.authInfo = Codec.decode(in, AuthInfo.class);
	}

	@Override
	public IntegralType getVersion() {
		return this.version;
	}

	public void setVersion(final Version version) {
		this.version = version;
	}

	@Override
	public IntegralType getType() {
		return this.type;
	}

	public void setType(final Type type) {
		this.type = type;
	}

	public Type getGeneratingType() {
		return this.generatingType;
	}

	public void setGeneratingType(final Type generatingType) {
		this.generatingType = generatingType;
	}

	public TransactionId getTransactionId() {
		return this.transactionId;
	}

	public void setTransactionId(final TransactionId transactionId) {
		this.transactionId = transactionId;
	}

	public AdditionalServices getAdditionalServices() {
		return this.additionalServices;
	}

	public void setAdditionalServices(final AdditionalServices additionalServices) {
		this.additionalServices = additionalServices;
	}

	public MobileInfo getMobileInfo() {
		return this.mobileInfo;
	}

	public void setMobileInfo(final MobileInfo mobileInfo) {
		this.mobileInfo = mobileInfo;
	}

	@Override
	public SymmetricCipher getCipher() {
		return this.cipher;
	}

	@Override
	public void setCipher(final SymmetricCipher cipher) {
		this.cipher = cipher;
	}

	@Override
	public ContextualBinaryType getAuthInfo() {
		return this.authInfo;
	}

	/**
	 * Casts to AuthInfo, so any other ContextualBinaryType throws ClassCastException. A null
	 * argument passes the cast and clears the field.
	 */
	@Override
	public void setAuthInfo(final ContextualBinaryType authInfo) {
		this.authInfo = (AuthInfo) authInfo;
	}

	@Override
	public String toString() {
		// Starts printing at nesting level 0.
		return toString(0);
	}

	@Override
	public String toString(final int level) {
		return PrintUtil.header(getClass()) + PrintUtil.attribute(level, "version", this.version) + PrintUtil.attribute(level, "type",
				this.type) + PrintUtil.attribute(level, "generatingType", this.generatingType) + PrintUtil.attribute(level, "transactionId", this.transactionId) + PrintUtil
						.attribute(level, "additionalServices", this.additionalServices) + PrintUtil.attribute(level, "mobileInfo", this.mobileInfo) + PrintUtil.attribute(level,
								"cipher", this.cipher) + PrintUtil.attribute(level, "authInfo", this.authInfo) + PrintUtil.footer(level);
	}

	@Override
	public int hashCode() {
		// Folds the eight field hashes together with factor 31, counting a null field as 0. It
		// uses the same fields as equals, so equal headers hash alike. With only version set, the
		// result is 31^8 plus version's hash, computed in int arithmetic and so wrapping.
		final int prime = 31;
		int result = 1;
		result = prime * result + (this.additionalServices == null ? 0 : this.additionalServices.hashCode());
		result = prime * result + (this.authInfo == null ? 0 : this.authInfo.hashCode());
		result = prime * result + (this.cipher == null ? 0 : this.cipher.hashCode());
		result = prime * result + (this.generatingType == null ? 0 : this.generatingType.hashCode());
		result = prime * result + (this.mobileInfo == null ? 0 : this.mobileInfo.hashCode());
		result = prime * result + (this.transactionId == null ? 0 : this.transactionId.hashCode());
		result = prime * result + (this.type == null ? 0 : this.type.hashCode());
		result = prime * result + (this.version != null ? this.version.hashCode() : 0);
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// The exact class is compared, so an instance of a subclass never equals a MobileHeader.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final MobileHeader other = (MobileHeader) obj;
		// Each field is compared null-safely: both null counts as equal, and exactly one null does
		// not.
		if (this.additionalServices == null) {
			if (other.additionalServices != null) {
				return false;
			}
		} else if (!this.additionalServices.equals(other.additionalServices)) {
			return false;
		}
		if (this.authInfo == null) {
			if (other.authInfo != null) {
				return false;
			}
		} else if (!this.authInfo.equals(other.authInfo)) {
			return false;
		}
		if (this.cipher == null) {
			if (other.cipher != null) {
				return false;
			}
		} else if (!this.cipher.equals(other.cipher)) {
			return false;
		}
		if (this.generatingType == null) {
			if (other.generatingType != null) {
				return false;
			}
		} else if (!this.generatingType.equals(other.generatingType)) {
			return false;
		}
		if (this.mobileInfo == null) {
			if (other.mobileInfo != null) {
				return false;
			}
		} else if (!this.mobileInfo.equals(other.mobileInfo)) {
			return false;
		}
		if (this.transactionId == null) {
			if (other.transactionId != null) {
				return false;
			}
		} else if (!this.transactionId.equals(other.transactionId)) {
			return false;
		}
		if (this.type == null) {
			if (other.type != null) {
				return false;
			}
		} else if (!this.type.equals(other.type)) {
			return false;
		}
		if (this.version == null) {
			if (other.version != null) {
				return false;
			}
		} else if (!this.version.equals(other.version)) {
			return false;
		}
		return true;
	}

	/**
	 * Overload for callers holding an IntegralType. It copies the value into a new Type. An
	 * argument declared as Type selects setType(Type) instead, which stores that same object. A
	 * null argument throws NullPointerException.
	 */
	@Override
	public void setType(final IntegralType type) {
		this.type = new Type(type.getValue());
	}
}
