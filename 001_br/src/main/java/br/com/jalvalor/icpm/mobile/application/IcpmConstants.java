package br.com.jalvalor.icpm.mobile.application;

import br.com.jalvalor.icpm.common.DataTypes;
import br.com.jalvalor.icpm.mobile.log.Log;

import esec.lang.EsecRuntimeException;
import esec.util.BooleanUtils;
import esec.util.SafeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.Properties;

/**
 * Constants used in the mobile application.
 */
public class IcpmConstants {

	// Project settings

	/**
	 * Build version -- defined by the build process.
	 */
	public static final String BUILD_VERSION;

	/**
	 * Build type -- defined by the build process.
	 */
	public static final boolean RELEASE_BUILD;

	/**
	 * The Base64 encoded MCC certificate for the current environment.
	 */
	public static final String MCC_CERTIFICATE;

	/**
	 * Emulator mode.
	 */
	public static final boolean EMULATOR_MODE = false;

	public static final boolean SLOW_DEVICE = false;

	/**
	 * Defines the number of documents to be randomly signed.
	 */
	public static final int RANDOM_DOCUMENT_SIZE = 100;

	/**
	 * Whether to display a dialog when auto-update is enabled.
	 */
	public static final Boolean SHOW_UPDATE_DIALOG;

	/**
	 * Whether to require that the echo server certificate to be webtrusted.
	 */
	public static final boolean REQUIRE_WEBTRUST;

	/**
	 * Application's URL for SMS notifications
	 */
	public static final String SMS_CLIENT_URL = "sms://:8888";

	/**
	 * Application default language
	 */
	public static final String DEFAULT_LANGUAGE;

	/**
	 * Application's Environment
	 */
	public static final String ENVIRONMENT;

	/**
	 * Enumeration of languages implemented by the project
	 */
	public static final String[] VALID_LANGUAGES = {"en", "pt"};

	/**
	 * Logging level
	 */
	public static final Log.Level LOG_LEVEL;

	// Cryptography parameters

	/**
	 * The default hash algorithm
	 */
	public static final DataTypes DEFAULT_HASH = DataTypes.SHA256;

	/**
	 * Number of iterations used by the key derivation function.
	 */
	public static final int PBE_ITERATIONS = 1001;

	/**
	 * Key length in bits for the PBE key generation algorithm.
	 */
	public static final int PBE_KEY_BIT_LENGTH = 128;

	/**
	 * Minimum password length.
	 */
	public static final int PASSWORD_MIN_SIZE = 8;

	/**
	 * Maximum password length.
	 */
	public static final int PASSWORD_MAX_SIZE = 62;

	/**
	 * Number of steps to compute server authentication key.
	 */
	public static final int GENERATE_KEYS_STEPS = 2;

	public static final int SALT_SIZE = 20;

	/**
	 * Lenght in Bytes of the secret AES Key
	 */
	public static final int SECRET_KEY_SIZE = 16;

	/**
	 * Lenght in Bytes of the HMAC key
	 */
	public static final int AUTH_KEY_SIZE = 32;

	/**
	 * Transition time for old and new server auth keys aceptance.
	 */
	public static final long SERVER_AUTH_KEY_TRANSITION_TIME = 1000 * 60 * 60;

	/**
	 * Version of ICPM server supported
	 */
	public static final String SERVER_VERSION = "1.14";

	public static final int MCC_ID = 0;
	
	/**
	 * Time out for an activation token sent from a MCC to a mobile.
	 */
	public static final long ACTIVATION_TOKEN_TIME_OUT_SECONDS = 2 * 60;
	
	/**
	 * Default timeout for a message to expire.
	 */
	public static final long DEFAULT_MESSAGE_EXPIRATION_TIME = 1000 * 60 * 10;

	/**
	 * Storage version.
	 */
	public static final int STORAGE_VERSION = 14;
	
	/**
	 * Latest library version
	 */
	public static final int LIBRARY_VERSION = 8;
	
	/**
	 * Password to be ciphered as a possible password for a new user and anonymous certificate creation
	 */
	public static final String HARDCODED_PASSWORD = "CHANGE_ME_PASSWORD";

	/**
	 * Release builds read only the bundled properties. Other builds let the local file override
	 * them, falling back to the bundled value. Valid only after RELEASE_BUILD is assigned below.
	 */
	private static String getProperty(Properties def, Properties user, String prop) {
		return RELEASE_BUILD ? def.getProperty(prop) : user.getProperty(prop, def.getProperty(prop));
	}

	static {
		// Opened only when the local file exists, and closed in finally.
		FileInputStream inStream = null;

		try {
			Properties props = new Properties();
			// A missing classpath resource gives a null stream, which Properties.load rejects.
			// That fails class initialisation.
			props.load(IcpmConstants.class.getResourceAsStream("/certillion.properties"));

			// Static fields are read by reflection, hence get(null). A missing class or field
			// fails class initialisation.
			Class<?> clazz = Class.forName("br.com.jalvalor.icpm.PlatformConstants");
			Field field = clazz.getDeclaredField("RELEASE_BUILD");
			RELEASE_BUILD = (Boolean) field.get(null);
			field = clazz.getDeclaredField("BUILD_VERSION");
			BUILD_VERSION = (String) field.get(null);
			field = clazz.getDeclaredField("PROPERTIES_FILE");
			String absPropertiesFile = (String) field.get(null);

			// local build testing purposes -- consider an absolute path to
			// "certillion.properties" file
			Properties local = new Properties();
			File file = new File(absPropertiesFile);
			// Without the file, local stays empty and every lookup below uses its default.
			if (file.exists()) {
				inStream = new FileInputStream(file);
				local.load(inStream);
			}

			// These three come only from the local file, even in release builds. The defaults are
			// "prod", "INFO" and "true".
			ENVIRONMENT = local.getProperty("icpm.environment", "prod");
			LOG_LEVEL = Log.Level.valueOf(local.getProperty("icpm.log_level", "INFO"));
			SHOW_UPDATE_DIALOG = Boolean.valueOf(local.getProperty("icpm.show_update_dialog", "true"));

			// default language is always "pt"
			DEFAULT_LANGUAGE = VALID_LANGUAGES[1];

			REQUIRE_WEBTRUST = BooleanUtils.parseBoolean(getProperty(props, local, "icpm.require_webtrust"));
			// The key depends on the environment, for example "icpm.prod.mcc_certificate".
			MCC_CERTIFICATE = getProperty(props, local, "icpm." + ENVIRONMENT + ".mcc_certificate");

			// A missing certificate aborts class initialisation.
			SafeUtils.checkNotNull(MCC_CERTIFICATE);
		} catch (Exception ex) {
			// Thrown from a static initialiser, so the JVM reports ExceptionInInitializerError and
			// later uses of this class fail.
			throw new EsecRuntimeException("Could not load constants", ex);
		} finally {
			SafeUtils.safeClose(inStream);
		}
	}
}
