/*
 * Defines the fixed set of configuration options, each pairing an integer ordinal with a default
 * string value. The ordinals are array indexes: ConfigServiceImpl sizes its cache with size and
 * stores each record at its key. For each index that has no record, it calls fromOrdinal and
 * getDefaultValue to build a default record. So the ordinal constants, size, the instances and the
 * cases in fromOrdinal must stay in step, and a new option needs all four.
 */
package br.com.jalvalor.icpm.mobile.config;

import br.com.jalvalor.icpm.mobile.communication.SendMode;
import br.com.jalvalor.icpm.mobile.model.ProcessStatus;

/**
 * The class is final and has only private constructors, so the static instances below are the only
 * ConfigOption objects and may be compared with ==.
 */
public final class ConfigOption {

	/**
	 * Ordinals are also the keys of saved configuration records, so renumbering an existing
	 * constant would attach stored values to a different option.
	 */
	public static final int SMS_CLIENT_PORT_ORDINAL          =  0;
	public static final int USER_ID_ORDINAL                  =  1;
	public static final int PUSH_ID_ORDINAL                  =  2;
	public static final int HTTP_TRIES_ORDINAL               =  3;
	public static final int SMS_TRIES_ORDINAL                =  4;
	public static final int HAS_ECC_KEY_ORDINAL              =  5;
	public static final int SEND_MODE_ORDINAL                =  6;
	public static final int CONFIRM_SMS_ORDINAL              =  7;
	public static final int ACTIVATE_APP_STATUS_ORDINAL      =  8;
	public static final int PHONE_NUMBER_ORDINAL             =  9;
	public static final int TOKEN_ORDINAL                    = 10;
	/**
	 * The deprecated slot keeps its number and its case in fromOrdinal; removing it would make
	 * fromOrdinal throw for ordinal 11 when ConfigServiceImpl fills in defaults.
	 */
	@Deprecated
	public static final int GAS_PASSWORD_ORDINAL             = 11;
	public static final int STORAGE_VERSION_ORDINAL          = 12;
	public static final int LIBRARY_VERSION_ORDINAL          = 13;
	public static final int AET_LICENSE_ORDINAL              = 14;
	public static final int SPECIAL_USER_ORDINAL             = 15;
	public static final int KASPERSKY_LICENSE_ORDINAL        = 16;
	public static final int OFFLINE_SIGNATURE_ORDINAL        = 17;
	public static final int PROXY_HOST_ORDINAL               = 18;
	public static final int PROXY_PORT_ORDINAL               = 19;
	public static final int PROXY_USERNAME_ORDINAL           = 20;
	public static final int PROXY_PASSWORD_ORDINAL           = 21;
	public static final int PROXY_CREDENTIAL_METHOD_ORDINAL  = 22;
	public static final int PROXY_ENABLED_ORDINAL            = 23;
	public static final int PROXY_AUTH_ENABLED_ORDINAL       = 24;
	public static final int RANDOM_PASSWORD_ORDINAL          = 25;
	public static final int QR_CODE_ORDINAL                  = 26;
	public static final int OLD_DEVICE_ALIAS_ORDINAL         = 27;

    /**
     * Must be one more than the highest ordinal (27 + 1 = 28). It sizes the config cache, and
     * stored records whose key is negative or at least this value are skipped when loading.
     */
    public final static int size = 28;

    /**
     * Defaults are strings even for numbers and flags, such as "8888" or "false"; ConfigService
     * returns the raw string.
     */
    public final static ConfigOption SMS_CLIENT_PORT  = new ConfigOption(SMS_CLIENT_PORT_ORDINAL, "8888");
    public final static ConfigOption USER_ID          = new ConfigOption(USER_ID_ORDINAL, "-1");
    public final static ConfigOption PUSH_ID          = new ConfigOption(PUSH_ID_ORDINAL, "");
    public final static ConfigOption HTTP_TRIES       = new ConfigOption(HTTP_TRIES_ORDINAL, "3");
    public final static ConfigOption SMS_TRIES        = new ConfigOption(SMS_TRIES_ORDINAL, "0");
    public final static ConfigOption HAS_ECC_KEY      = new ConfigOption(HAS_ECC_KEY_ORDINAL, "false");
    /**
     * This default comes from the name field of another type's constant rather than from a
     * literal.
     */
    public final static ConfigOption SEND_MODE        = new ConfigOption(SEND_MODE_ORDINAL, SendMode.BOTH.name);
    public final static ConfigOption CONFIRM_SMS      = new ConfigOption(CONFIRM_SMS_ORDINAL, "false");
    public final static ConfigOption ACTIVATE_APP_STATUS      = new ConfigOption(ACTIVATE_APP_STATUS_ORDINAL, ProcessStatus.ACCEPTING.name);
    /**
     * Options built without a default get the empty string, as the one-argument constructor shows.
     */
    public final static ConfigOption PHONE_NUMBER     = new ConfigOption(PHONE_NUMBER_ORDINAL);
    public final static ConfigOption TOKEN            = new ConfigOption(TOKEN_ORDINAL);
    @Deprecated
    public final static ConfigOption GAS_PASSWORD     = new ConfigOption(GAS_PASSWORD_ORDINAL);
    /**
     * String.valueOf turns the numbers into the default strings "14" and "8".
     */
    public final static ConfigOption STORAGE_VERSION  = new ConfigOption(STORAGE_VERSION_ORDINAL, String.valueOf(14));
    public final static ConfigOption LIBRARY_VERSION  = new ConfigOption(LIBRARY_VERSION_ORDINAL, String.valueOf(8));
    public final static ConfigOption AET_LICENSE      = new ConfigOption(AET_LICENSE_ORDINAL);
    public final static ConfigOption OFFLINE_SIGNATURE      = new ConfigOption(OFFLINE_SIGNATURE_ORDINAL);

    public final static ConfigOption PROXY_HOST               = new ConfigOption(PROXY_HOST_ORDINAL);
    public final static ConfigOption PROXY_PORT               = new ConfigOption(PROXY_PORT_ORDINAL);
    public final static ConfigOption PROXY_USERNAME           = new ConfigOption(PROXY_USERNAME_ORDINAL);
    public final static ConfigOption PROXY_PASSWORD           = new ConfigOption(PROXY_PASSWORD_ORDINAL);
    public final static ConfigOption PROXY_CREDENTIAL_METHOD  = new ConfigOption(PROXY_CREDENTIAL_METHOD_ORDINAL);
    public final static ConfigOption PROXY_ENABLED            = new ConfigOption(PROXY_ENABLED_ORDINAL, "false");
    public final static ConfigOption PROXY_AUTH_ENABLED       = new ConfigOption(PROXY_AUTH_ENABLED_ORDINAL, "false");

    public final static ConfigOption SPECIAL_USER     = new ConfigOption(SPECIAL_USER_ORDINAL, "false");
    public final static ConfigOption KASPERSKY_LICENSE  = new ConfigOption(KASPERSKY_LICENSE_ORDINAL,"false");

    public final static ConfigOption RANDOM_PASSWORD  = new ConfigOption(RANDOM_PASSWORD_ORDINAL);
    public final static ConfigOption QR_CODE = new ConfigOption(QR_CODE_ORDINAL);

    public final static ConfigOption OLD_DEVICE_ALIAS = new ConfigOption(OLD_DEVICE_ALIAS_ORDINAL);

	/**
	 * Used by ConfigServiceImpl as the index into its cache array and as the stored record key.
	 */
	public final int ordinal;
	/**
	 * Package-private; other classes read it through getDefaultValue.
	 */
	final String defaultValue;
	
	private ConfigOption(int ordinal) {
		this.ordinal = ordinal;
		this.defaultValue = "";
	}
	private ConfigOption(int ordinal, String defaultValue) {
		this.ordinal= ordinal;
		this.defaultValue = defaultValue;
	}

	/**
	 * Maps an ordinal back to its instance; any number without a case, such as -1 or 28, throws
	 * IllegalArgumentException. ConfigServiceImpl calls this for every index from 0 to size - 1
	 * when filling defaults, so each of those must have a case.
	 */
	public static ConfigOption fromOrdinal(int ordinal){
		switch(ordinal){
		case SMS_CLIENT_PORT_ORDINAL:
			return SMS_CLIENT_PORT;
		case USER_ID_ORDINAL:
			return USER_ID;
		case PUSH_ID_ORDINAL:
			return PUSH_ID;
		case HTTP_TRIES_ORDINAL:
			return HTTP_TRIES;
		case SMS_TRIES_ORDINAL:
			return SMS_TRIES;
		case HAS_ECC_KEY_ORDINAL:
			return HAS_ECC_KEY;
		case SEND_MODE_ORDINAL:
			return SEND_MODE;
		case CONFIRM_SMS_ORDINAL:
			return CONFIRM_SMS;
		case ACTIVATE_APP_STATUS_ORDINAL:
			return ACTIVATE_APP_STATUS;
		case PHONE_NUMBER_ORDINAL:
			return PHONE_NUMBER;
		case TOKEN_ORDINAL:
			return TOKEN;
		case GAS_PASSWORD_ORDINAL:
			return GAS_PASSWORD;
		case STORAGE_VERSION_ORDINAL:
			return STORAGE_VERSION;
		case LIBRARY_VERSION_ORDINAL:
			return LIBRARY_VERSION;
		case AET_LICENSE_ORDINAL:
			return AET_LICENSE;
		// The cases are not in numeric order of the ordinals, but the switch does not depend on
		// their order.
		case KASPERSKY_LICENSE_ORDINAL:
			return KASPERSKY_LICENSE;
		case OFFLINE_SIGNATURE_ORDINAL:
			return OFFLINE_SIGNATURE;
		case SPECIAL_USER_ORDINAL:
			return SPECIAL_USER;
		case PROXY_HOST_ORDINAL:
			return ConfigOption.PROXY_HOST;
		case PROXY_PORT_ORDINAL:
			return ConfigOption.PROXY_PORT;
		case PROXY_USERNAME_ORDINAL:
			return ConfigOption.PROXY_USERNAME;
		case PROXY_PASSWORD_ORDINAL:
			return ConfigOption.PROXY_PASSWORD;
		case PROXY_CREDENTIAL_METHOD_ORDINAL:
			return ConfigOption.PROXY_CREDENTIAL_METHOD;
		case PROXY_ENABLED_ORDINAL:
			return ConfigOption.PROXY_ENABLED;
		case PROXY_AUTH_ENABLED_ORDINAL:
			return ConfigOption.PROXY_AUTH_ENABLED;
		case RANDOM_PASSWORD_ORDINAL:
			return RANDOM_PASSWORD;
		case QR_CODE_ORDINAL:
			return QR_CODE;
		case OLD_DEVICE_ALIAS_ORDINAL:
			return OLD_DEVICE_ALIAS;
		default:
			throw new IllegalArgumentException("Unknown ConfigOption: "+ordinal);
		}
	}
	
	@Override
	public String toString() {
		// For example, HTTP_TRIES prints as "ConfigOption [ordinal=3, defaultValue=3]".
		return "ConfigOption [ordinal=" + ordinal + ", defaultValue="
				+ getDefaultValue() + "]";
	}
	
	public String getDefaultValue() {
		return defaultValue;
	}
}
