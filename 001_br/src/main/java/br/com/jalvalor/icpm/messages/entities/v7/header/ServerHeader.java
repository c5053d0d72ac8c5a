/*
 * Models the server-side message header as an eleven-field sequence encoded to and decoded from an
 * unaligned PER stream. Besides the version, type, cipher and auth fields it shares with the
 * mobile header, it carries three key-exchange flags with FALSE defaults. It also carries a
 * ServerInfo that holds the server id and an optional certificate. The convenience constructor
 * maps non-positive numbers and empty arrays to absent fields. getPreamble, doEncode and doDecode
 * must list the six optional or defaulted fields in the same order with the same defaults. equals
 * and hashCode cover all eleven fields.
 */
package br.com.jalvalor.icpm.messages.entities.v7.header;

import br.com.jalvalor.icpm.messages.base.types.ContextualBinaryType;
import br.com.jalvalor.icpm.messages.base.types.IntegralType;
import br.com.jalvalor.icpm.messages.base.types.asn1.BOOLEAN;
import br.com.jalvalor.icpm.messages.base.types.asn1.OctetString;
import br.com.jalvalor.icpm.messages.base.types.asn1.Sequence;
import br.com.jalvalor.icpm.messages.base.util.Codec;
import br.com.jalvalor.icpm.messages.entities.v7.fixed.Type;
import br.com.jalvalor.icpm.messages.entities.v7.fixed.Version;
import br.com.jalvalor.icpm.messages.entities.v7.header.basic.AdditionalServices;
import br.com.jalvalor.icpm.messages.entities.v7.header.basic.AuthAlgorithm;
import br.com.jalvalor.icpm.messages.entities.v7.header.basic.AuthInfo;
import br.com.jalvalor.icpm.messages.entities.v7.header.basic.ServerInfo;
import br.com.jalvalor.icpm.messages.entities.v7.header.basic.SymmetricCipher;
import br.com.jalvalor.icpm.messages.v7.entities.simple.ServerId;
import br.com.jalvalor.icpm.messages.v7.entities.simple.TransactionId;
import br.com.jalvalor.icpm.per.unaligned.Preamble;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import esec.print.PrintUtil;
import esec.util.Arrays;

public class ServerHeader extends Sequence implements BaseHeader {

	public ServerHeader() {
	}

	/**
	 * These defaults are shared by the field initializers, the preamble and the encoder. All three
	 * flags default to FALSE, so changing one here changes what each of those treats as the
	 * default.
	 */
	private static final BOOLEAN SECRET_KEY_EXCHANGE_DEFAULT = BOOLEAN.FALSE;
	private static final BOOLEAN SERVER_AUTH_KEY_EXCHANGE_DEFAULT = BOOLEAN.FALSE;
	private static final BOOLEAN MOBILE_AUTH_KEY_EXCHANGE_DEFAULT = BOOLEAN.FALSE;

	/**
	 * Builds a header ready to encode from plain Java values, wrapping each one in its message
	 * type.
	 */
	public ServerHeader(int version, int type, int generatingType,
			long transactionId, int serverId, byte[] certificate,
			boolean secretKeyExchange, boolean serverAuthKeyExchange,
			boolean mobileAuthKeyExchange, int[] additionalServices) {
		
		this.version = new Version(version);
		this.type = new Type(type);
		// A generatingType or transactionId at or below zero becomes null. For example,
		// transactionId 0 leaves the field absent, while 42 becomes a TransactionId of 42.
		this.generatingType = generatingType <= 0 ? null : new Type(generatingType);
		// The flags are wrapped even when false, so this constructor never leaves them null.
		this.secretKeyExchange = new BOOLEAN(secretKeyExchange);
		this.serverAuthKeyExchange = new BOOLEAN(serverAuthKeyExchange);
		this.mobileAuthKeyExchange = new BOOLEAN(mobileAuthKeyExchange);
		this.transactionId = transactionId <= 0 ? null : new TransactionId(transactionId);
		// An empty service list or certificate maps to null. Otherwise AdditionalServices.of
		// builds the list from the int codes, and the certificate bytes are wrapped in an
		// OctetString inside ServerInfo.
		this.additionalServices = Arrays.isEmpty(additionalServices) ? null : AdditionalServices.of(additionalServices);
		this.serverInfo = new ServerInfo(new ServerId(serverId), Arrays.isEmpty(certificate) ? null : new OctetString(certificate));
		// Cipher and auth info start from the same initial values as in the mobile header, with a
		// null first AuthInfo argument.
		this.cipher = new SymmetricCipher(0);
		this.authInfo = new AuthInfo(null, new AuthAlgorithm(0));
	}

	/**
	 * Package-private fields in encoding order. Unlike the others, the three flags start at their
	 * FALSE defaults, so a header built with the no-argument constructor reports FALSE flags
	 * before any decode.
	 */
	Version version;
	Type type;
	Type generatingType;
	BOOLEAN secretKeyExchange = SECRET_KEY_EXCHANGE_DEFAULT;
	BOOLEAN serverAuthKeyExchange = SERVER_AUTH_KEY_EXCHANGE_DEFAULT;
	BOOLEAN mobileAuthKeyExchange = MOBILE_AUTH_KEY_EXCHANGE_DEFAULT;
	TransactionId transactionId;
	AdditionalServices additionalServices;
	ServerInfo serverInfo;
	SymmetricCipher cipher;
	AuthInfo authInfo;

	/**
	 * The first array names the six optional or defaulted fields in encoding order, and the second
	 * gives each one's default at the same position: null for the three optional fields and FALSE
	 * for the flags. Reordering either array without the other, or without doEncode and doDecode,
	 * mismatches the preamble and the fields.
	 */
	@Override
	protected Preamble getPreamble() {
		return Preamble.ofSequence(new Object[] { generatingType,
				secretKeyExchange, serverAuthKeyExchange,
				mobileAuthKeyExchange, transactionId, additionalServices},
				new Object[] { null, SECRET_KEY_EXCHANGE_DEFAULT,
				SERVER_AUTH_KEY_EXCHANGE_DEFAULT,
				MOBILE_AUTH_KEY_EXCHANGE_DEFAULT, null, null});
	}

	@Override
	protected void doEncode(UperOutputStream out) {
		Codec.encode(out, version);
		Codec.encode(out, type);
		// Each optional field is encoded against the same default getPreamble lists for it.
		// serverInfo, cipher and authInfo below are encoded without a default.
		Codec.encode(out, generatingType, null);
		Codec.encode(out, secretKeyExchange, SECRET_KEY_EXCHANGE_DEFAULT);
		Codec.encode(out, serverAuthKeyExchange,
				SERVER_AUTH_KEY_EXCHANGE_DEFAULT);
		Codec.encode(out, mobileAuthKeyExchange,
				MOBILE_AUTH_KEY_EXCHANGE_DEFAULT);
		Codec.encode(out, transactionId, null);
		Codec.encode(out, additionalServices, null);
		Codec.encode(out, serverInfo);
		Codec.encode(out, cipher);
		Codec.encode(out, authInfo);
	}

	@Override
	protected void doDecode(UperInputStream in, Preamble preamble) {
		// Reads the fields back in the order doEncode wrote them. The six fields listed in the
		// preamble are decoded with it, and the flags assigned here replace their initial
		// defaults.
		version = Codec.decode(in, Version.class);
		type = Codec.decode(in, Type.class);
		generatingType = Codec.decode(in, Type.class, preamble);
		secretKeyExchange = Codec.decode(in, BOOLEAN.class, preamble);
		serverAuthKeyExchange = Codec.decode(in, BOOLEAN.class, preamble);
		mobileAuthKeyExchange = Codec.decode(in, BOOLEAN.class, preamble);
		transactionId = Codec.decode(in, TransactionId.class, preamble);
		additionalServices = Codec.decode(in, AdditionalServices.class, preamble);
		serverInfo = Codec.decode(in, ServerInfo.class);
		cipher = Codec.decode(in, SymmetricCipher.class);
		authInfo = Codec.decode(in, AuthInfo.class);
	}

	/**
	 * Returned as IntegralType to match the overridden signature, although setVersion below
	 * accepts only a Version.
	 */
	@Override
	public IntegralType getVersion() {
		return version;
	}

	public void setVersion(Version version) {
		this.version = version;
	}

	@Override
	public IntegralType getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	/**
	 * Copies the value of any IntegralType into a fresh Type. An argument statically typed as Type
	 * uses the overload above and is stored as it is.
	 */
	@Override
	public void setType(IntegralType type) {
		this.type = new Type(type.getValue());
	}

	public Type getGeneratingType() {
		return generatingType;
	}

	public void setGeneratingType(Type generatingType) {
		this.generatingType = generatingType;
	}

	public BOOLEAN getSecretKeyExchange() {
		return secretKeyExchange;
	}

	public void setSecretKeyExchange(BOOLEAN secretKeyExchange) {
		this.secretKeyExchange = secretKeyExchange;
	}

	public BOOLEAN getServerAuthKeyExchange() {
		return serverAuthKeyExchange;
	}

	public void setServerAuthKeyExchange(BOOLEAN serverAuthKeyExchange) {
		this.serverAuthKeyExchange = serverAuthKeyExchange;
	}

	public BOOLEAN getMobileAuthKeyExchange() {
		return mobileAuthKeyExchange;
	}

	public void setMobileAuthKeyExchange(BOOLEAN mobileAuthKeyExchange) {
		this.mobileAuthKeyExchange = mobileAuthKeyExchange;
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

	public ServerInfo getServerInfo() {
		return serverInfo;
	}

	public void setServerInfo(ServerInfo serverInfo) {
		this.serverInfo = serverInfo;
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
		// The cast throws ClassCastException for any ContextualBinaryType that is not an AuthInfo.
		this.authInfo = (AuthInfo) authInfo;
	}

	@Override
	public String toString() {
		return toString(0);
	}

	/**
	 * Lists all eleven fields in encoding order through PrintUtil at the given level.
	 */
	@Override
	public String toString(int level) {
		return PrintUtil.header(getClass()) +
				PrintUtil.attribute(level, "version", version) +
				PrintUtil.attribute(level, "type", type) +
				PrintUtil.attribute(level, "generatingType", generatingType) +
				PrintUtil.attribute(level, "secretKeyExchange", secretKeyExchange) +
				PrintUtil.attribute(level, "serverAuthKeyExchange", serverAuthKeyExchange) +
				PrintUtil.attribute(level, "mobileAuthKeyExchange", mobileAuthKeyExchange) +
				PrintUtil.attribute(level, "transactionId", transactionId) +
				PrintUtil.attribute(level, "additionalServices", additionalServices) +
				PrintUtil.attribute(level, "serverInfo", serverInfo) +
				PrintUtil.attribute(level, "cipher", cipher) +
				PrintUtil.attribute(level, "authInfo", authInfo) +
				PrintUtil.footer(level);
	}

	/**
	 * Hashes all eleven fields, counting null as 0, in alphabetical rather than encoding order. It
	 * uses the same fields as equals, so equal headers give equal hashes.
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
		result = prime
				* result
				+ ((mobileAuthKeyExchange == null) ? 0 : mobileAuthKeyExchange
						.hashCode());
		result = prime
				* result
				+ ((secretKeyExchange == null) ? 0 : secretKeyExchange.hashCode());
		result = prime
				* result
				+ ((serverAuthKeyExchange == null) ? 0 : serverAuthKeyExchange
						.hashCode());
		result = prime * result
				+ ((serverInfo == null) ? 0 : serverInfo.hashCode());
		result = prime * result
				+ ((transactionId == null) ? 0 : transactionId.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		result = prime * result + ((version == null) ? 0 : version.hashCode());
		return result;
	}

	/**
	 * Demands the exact runtime class, then compares each field, with null equal only to null; the
	 * first field that differs ends the check.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ServerHeader other = (ServerHeader) obj;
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
		if (mobileAuthKeyExchange == null) {
			if (other.mobileAuthKeyExchange != null)
				return false;
		} else if (!mobileAuthKeyExchange.equals(other.mobileAuthKeyExchange))
			return false;
		if (secretKeyExchange == null) {
			if (other.secretKeyExchange != null)
				return false;
		} else if (!secretKeyExchange.equals(other.secretKeyExchange))
			return false;
		if (serverAuthKeyExchange == null) {
			if (other.serverAuthKeyExchange != null)
				return false;
		} else if (!serverAuthKeyExchange.equals(other.serverAuthKeyExchange))
			return false;
		if (serverInfo == null) {
			if (other.serverInfo != null)
				return false;
		} else if (!serverInfo.equals(other.serverInfo))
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
