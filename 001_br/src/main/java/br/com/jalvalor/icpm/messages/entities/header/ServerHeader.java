/*
 * Represents the server-side header as a sequence of twelve fields, written and read in one fixed
 * order. Six fields are optional. getPreamble lists them beside a parallel array of defaults,
 * where the three key-exchange flags default to BOOLEAN.FALSE and the rest have none. doEncode and
 * doDecode pass the same defaults, or the preamble, for exactly those six. The convenience
 * constructor turns nonpositive ids, empty arrays and a null timeout into null fields. equals,
 * hashCode and toString cover all twelve fields.
 */
package br.com.jalvalor.icpm.messages.entities.header;

import br.com.jalvalor.icpm.messages.base.types.ContextualBinaryType;
import br.com.jalvalor.icpm.messages.base.types.IntegralType;
import br.com.jalvalor.icpm.messages.base.types.asn1.BOOLEAN;
import br.com.jalvalor.icpm.messages.base.types.asn1.OctetString;
import br.com.jalvalor.icpm.messages.base.types.asn1.Sequence;
import br.com.jalvalor.icpm.messages.base.types.string.FlexString;
import br.com.jalvalor.icpm.messages.base.util.Codec;
import br.com.jalvalor.icpm.messages.entities.fixed.Type;
import br.com.jalvalor.icpm.messages.entities.fixed.Version;
import br.com.jalvalor.icpm.messages.entities.header.basic.AdditionalServices;
import br.com.jalvalor.icpm.messages.entities.header.basic.AuthAlgorithm;
import br.com.jalvalor.icpm.messages.entities.header.basic.AuthInfo;
import br.com.jalvalor.icpm.messages.entities.header.basic.ServerInfo;
import br.com.jalvalor.icpm.messages.entities.header.basic.SymmetricCipher;
import br.com.jalvalor.icpm.messages.entities.simple.ServerId;
import br.com.jalvalor.icpm.messages.entities.simple.TransactionId;
import br.com.jalvalor.icpm.per.unaligned.Preamble;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import esec.print.PrintUtil;
import esec.util.Arrays;

public class ServerHeader extends Sequence implements BaseHeader {

	Version version;
	Type type;
	Type generatingType;
	/**
	 * Each flag starts at its FALSE default. Reading the static constant declared below is legal
	 * because static fields are initialized before any instance exists.
	 */
	BOOLEAN secretKeyExchange = SECRET_KEY_EXCHANGE_DEFAULT;
	/**
	 * These constants serve as the field initializers, the preamble defaults and the encode
	 * defaults alike. Keeping one constant per flag stops the three uses from drifting apart.
	 */
	private static final BOOLEAN SECRET_KEY_EXCHANGE_DEFAULT = BOOLEAN.FALSE;
	BOOLEAN serverAuthKeyExchange = SERVER_AUTH_KEY_EXCHANGE_DEFAULT;
	private static final BOOLEAN SERVER_AUTH_KEY_EXCHANGE_DEFAULT = BOOLEAN.FALSE;
	BOOLEAN mobileAuthKeyExchange = MOBILE_AUTH_KEY_EXCHANGE_DEFAULT;
	private static final BOOLEAN MOBILE_AUTH_KEY_EXCHANGE_DEFAULT = BOOLEAN.FALSE;
	TransactionId transactionId;
	AdditionalServices additionalServices;
	ServerInfo serverInfo;
	SymmetricCipher cipher;
	AuthInfo authInfo;
	FlexString timeout;

	/**
	 * Leaves the three flags at FALSE and every other field null, for doDecode or the setters to
	 * fill.
	 */
	public ServerHeader() {
	}

	/**
	 * Builds a header ready to encode. A generatingType or transactionId of zero or less becomes
	 * null. An additionalServices or certificate array that Arrays.isEmpty reports empty also
	 * becomes null, yet a ServerInfo holding the server id is still built. Each flag is wrapped in
	 * a new BOOLEAN even when false. Cipher and auth algorithm are 0, and the auth info value is
	 * null. Example: transactionId 42 with a zero-length certificate gives TransactionId(42) and a
	 * ServerInfo whose certificate is null.
	 */
	public ServerHeader(final int version, final int type, final int generatingType, final long transactionId, final int serverId, final byte[] certificate,
			final boolean secretKeyExchange, final boolean serverAuthKeyExchange, final boolean mobileAuthKeyExchange, final int[] additionalServices, final String timeout) {
		this.version = new Version(version);
		this.type = new Type(type);
		this.generatingType = generatingType <= 0 ? null : new Type(generatingType);
		this.secretKeyExchange = new BOOLEAN(secretKeyExchange);
		this.serverAuthKeyExchange = new BOOLEAN(serverAuthKeyExchange);
		this.mobileAuthKeyExchange = new BOOLEAN(mobileAuthKeyExchange);
		this.transactionId = transactionId <= 0 ? null : new TransactionId(transactionId);
		this.additionalServices = Arrays.isEmpty(additionalServices) ? null : AdditionalServices.of(additionalServices);
		this.serverInfo = new ServerInfo(new ServerId(serverId), Arrays.isEmpty(certificate) ? null : new OctetString(certificate));
		this.cipher = new SymmetricCipher(0);
		this.authInfo = new AuthInfo(null, new AuthAlgorithm(0));
		this.timeout = (timeout == null) ? null : new FlexString(timeout);
	}

	@Override
	protected Preamble getPreamble() {
		// Both arrays hold six entries, and entry i of one pairs with entry i of the other. The
		// order follows the default-carrying Codec calls in doEncode and doDecode, and any new
		// optional field has to be added in all four places.
		final Object[] omittableFields = new Object[] {
			this.generatingType,
			this.secretKeyExchange,
			this.serverAuthKeyExchange,
			this.mobileAuthKeyExchange,
			this.transactionId,
			this.additionalServices,
		};
		// A null entry means the field has no default. The three flags pair with the same FALSE
		// constants that doEncode passes.
		final Object[] defaultFields = new Object[] {
			null,
			SECRET_KEY_EXCHANGE_DEFAULT,
			SERVER_AUTH_KEY_EXCHANGE_DEFAULT,
			MOBILE_AUTH_KEY_EXCHANGE_DEFAULT,
			null,
			null
		};
		return Preamble.ofSequence(omittableFields, defaultFields);
	}

	@Override
	protected void doEncode(final UperOutputStream out) {
		// This is the wire order, and doDecode has to mirror it. Optional fields carry their
		// default and mandatory ones do not. timeout goes last, through the two-argument encode,
		// like the other fields outside the preamble lists.
		Codec.encode(out, this.version);
		Codec.encode(out, this.type);
		Codec.encode(out, this.generatingType, null);
		Codec.encode(out, this.secretKeyExchange, SECRET_KEY_EXCHANGE_DEFAULT);
		Codec.encode(out, this.serverAuthKeyExchange, SERVER_AUTH_KEY_EXCHANGE_DEFAULT);
		Codec.encode(out, this.mobileAuthKeyExchange, MOBILE_AUTH_KEY_EXCHANGE_DEFAULT);
		Codec.encode(out, this.transactionId, null);
		Codec.encode(out, this.additionalServices, null);
		Codec.encode(out, this.serverInfo);
		Codec.encode(out, this.cipher);
		Codec.encode(out, this.authInfo);
		Codec.encode(out, this.timeout);
	}

	@Override
	protected void doDecode(final UperInputStream in, final Preamble preamble) {
		// Reads in encode order. The six optional fields receive the preamble, and the other six
		// are read without it.
		this.version = Codec.decode(in, Version.class);
		this.type = Codec.decode(in, Type.class);
		this.generatingType = Codec.decode(in, Type.class, preamble);
		this.secretKeyExchange = Codec.decode(in, BOOLEAN.class, preamble);
		this.serverAuthKeyExchange = Codec.decode(in, BOOLEAN.class, preamble);
		this.mobileAuthKeyExchange = Codec.decode(in, BOOLEAN.class, preamble);
		this.transactionId = Codec.decode(in, TransactionId.class, preamble);
		this.additionalServices = Codec.decode(in, AdditionalServices.class, preamble);
		this.serverInfo = Codec.decode(in, ServerInfo.class);
		this.cipher = Codec.decode(in, SymmetricCipher.class);
		this.authInfo = Codec.decode(in, AuthInfo.class);
		this.timeout = Codec.decode(in, FlexString.class);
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

	public BOOLEAN getSecretKeyExchange() {
		return this.secretKeyExchange;
	}

	public void setSecretKeyExchange(final BOOLEAN secretKeyExchange) {
		this.secretKeyExchange = secretKeyExchange;
	}

	public BOOLEAN getServerAuthKeyExchange() {
		return this.serverAuthKeyExchange;
	}

	public void setServerAuthKeyExchange(final BOOLEAN serverAuthKeyExchange) {
		this.serverAuthKeyExchange = serverAuthKeyExchange;
	}

	public BOOLEAN getMobileAuthKeyExchange() {
		return this.mobileAuthKeyExchange;
	}

	public void setMobileAuthKeyExchange(final BOOLEAN mobileAuthKeyExchange) {
		this.mobileAuthKeyExchange = mobileAuthKeyExchange;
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

	public ServerInfo getServerInfo() {
		return this.serverInfo;
	}

	public void setServerInfo(final ServerInfo serverInfo) {
		this.serverInfo = serverInfo;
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

	@Override
	public void setAuthInfo(final ContextualBinaryType authInfo) {
		// Casts to AuthInfo, so any other ContextualBinaryType throws ClassCastException. A null
		// argument passes the cast and clears the field.
		this.authInfo = (AuthInfo) authInfo;
	}

	@Override
	public String toString() {
		// Starts printing at nesting level 0.
		return toString(0);
	}

	public FlexString getTimeout() {
		return this.timeout;
	}

	public void setTimeout(final FlexString timeout) {
		this.timeout = timeout;
	}

	@Override
	public String toString(final int level) {
		// Prints all twelve fields in encode order, each at the given nesting level.
		return PrintUtil.header(getClass()) + PrintUtil.attribute(level, "version", this.version) + PrintUtil.attribute(level, "type",
				this.type) + PrintUtil.attribute(level, "generatingType", this.generatingType) + PrintUtil.attribute(level, "secretKeyExchange",
						this.secretKeyExchange) + PrintUtil.attribute(level, "serverAuthKeyExchange", this.serverAuthKeyExchange) + PrintUtil.attribute(level,
								"mobileAuthKeyExchange", this.mobileAuthKeyExchange) + PrintUtil.attribute(level, "transactionId", this.transactionId) + PrintUtil.attribute(level,
										"additionalServices", this.additionalServices) + PrintUtil.attribute(level, "serverInfo", this.serverInfo) + PrintUtil.attribute(level,
												"cipher", this.cipher) + PrintUtil.attribute(level, "authInfo", this.authInfo) + PrintUtil.attribute(level, "timeout",
														this.timeout) + PrintUtil.footer(level);
	}

	@Override
	public int hashCode() {
		// Folds the twelve field hashes together with factor 31, counting a null field as 0. It
		// covers the same fields equals checks, so equal headers share a hash. A header from the
		// no-argument constructor still mixes in the hashes of its three FALSE flags.
		final int prime = 31;
		int result = 1;
		result = prime * result + (this.additionalServices == null ? 0 : this.additionalServices.hashCode());
		result = prime * result + (this.authInfo == null ? 0 : this.authInfo.hashCode());
		result = prime * result + (this.cipher == null ? 0 : this.cipher.hashCode());
		result = prime * result + (this.generatingType == null ? 0 : this.generatingType.hashCode());
		result = prime * result + (this.mobileAuthKeyExchange == null ? 0 : this.mobileAuthKeyExchange.hashCode());
		result = prime * result + (this.secretKeyExchange == null ? 0 : this.secretKeyExchange.hashCode());
		result = prime * result + (this.serverAuthKeyExchange == null ? 0 : this.serverAuthKeyExchange.hashCode());
		result = prime * result + (this.serverInfo == null ? 0 : this.serverInfo.hashCode());
		result = prime * result + (this.transactionId == null ? 0 : this.transactionId.hashCode());
		result = prime * result + (this.type == null ? 0 : this.type.hashCode());
		result = prime * result + (this.version == null ? 0 : this.version.hashCode());
		result = prime * result + (this.timeout != null ? this.timeout.hashCode() : 0);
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
		// The exact class is compared, so an instance of a subclass never equals a ServerHeader.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final ServerHeader other = (ServerHeader) obj;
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
		if (this.mobileAuthKeyExchange == null) {
			if (other.mobileAuthKeyExchange != null) {
				return false;
			}
		} else if (!this.mobileAuthKeyExchange.equals(other.mobileAuthKeyExchange)) {
			return false;
		}
		if (this.secretKeyExchange == null) {
			if (other.secretKeyExchange != null) {
				return false;
			}
		} else if (!this.secretKeyExchange.equals(other.secretKeyExchange)) {
			return false;
		}
		if (this.serverAuthKeyExchange == null) {
			if (other.serverAuthKeyExchange != null) {
				return false;
			}
		} else if (!this.serverAuthKeyExchange.equals(other.serverAuthKeyExchange)) {
			return false;
		}
		if (this.serverInfo == null) {
			if (other.serverInfo != null) {
				return false;
			}
		} else if (!this.serverInfo.equals(other.serverInfo)) {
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
		if (this.timeout == null) {
			if (other.timeout != null) {
				return false;
			}
		} else if (!this.timeout.equals(other.timeout)) {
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
