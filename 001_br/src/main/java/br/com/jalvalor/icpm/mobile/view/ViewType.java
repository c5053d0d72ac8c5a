/*
 * Defines a closed set of screen identifiers, each a ViewType instance pairing an int ordinal with
 * its string name through the EsecEnum constructor. Every screen has an int constant and a
 * matching instance. forOrdinal and forName map an int or a string back to that single shared
 * instance, and throw IllegalArgumentException for anything not listed. The ordinals run without
 * gaps from 0 to 37, and size holds their count, 38. Adding a screen means adding its ordinal
 * constant, its instance, a switch case and an else-if branch, and raising size, because nothing
 * ties these together automatically.
 */
package br.com.jalvalor.icpm.mobile.view;

import br.com.jalvalor.icpm.common.EsecEnum;

/**
 * Being final with only a private constructor, the class cannot be subclassed or instantiated from
 * outside, so the static instances below are the only ViewType objects its code hands out.
 */
public final class ViewType extends EsecEnum {

	/**
	 * Passes the pair unchanged to EsecEnum. Each call site supplies an ordinal constant together
	 * with a name string spelled exactly like its field name, which forName relies on.
	 */
	private ViewType(int ordinal, String name) {
		super(ordinal, name);
	}
	
	// Screen types
	
	public static final int NONE_ORDINAL = 0;
	/**
	 * These ordinals are compile-time constants, which is what lets forOrdinal use them as switch
	 * case labels. Each value must stay unique, or that switch would not compile because of
	 * duplicate case labels.
	 */
	public static final int READ_LICENSE_ORDINAL = 1;
	public static final int ENTER_ALIAS_ORDINAL = 2;
	public static final int ENTER_PHONE_ORDINAL = 3;
	public static final int ENTER_TOKEN_ORDINAL = 4;
	public static final int HOME_SCREEN_ORDINAL = 5;
	public static final int ABOUT_ORDINAL = 6;
	public static final int NEW_CERTIFICATE_ORDINAL = 7;
	public static final int IMPORT_CERTIFICATE_ORDINAL = 8;
	public static final int VIEW_CERTIFICATE_ORDINAL = 9;
	public static final int LIST_CERTIFICATE_ORDINAL = 10;
	public static final int REVOKE_CERTIFICATE_ORDINAL = 11;
	public static final int GENERATE_KEYS_ORDINAL = 12;
	public static final int ENTER_PIN_ORDINAL = 13;
	public static final int CHOOSE_PASSWORD_ORDINAL = 14;
	public static final int CERTIFICATE_ISSUED_ORDINAL = 15;
	public static final int DOCUMENT_VIEWER_ORDINAL = 16;
	public static final int WAITING_SCREEN_ORDINAL = 17;
	public static final int QUESTION_SCREEN_ORDINAL = 18;
	public static final int INFORMATION_SCREEN_ORDINAL = 19;
	public static final int ENTER_PASSWORD_ORDINAL = 20;
	public static final int SYSTEM_NOTIFICATION_ORDINAL = 21;
	public static final int SYSTEM_CONFIG_ORDINAL = 22;
	public static final int CONFIGURATION_ORDINAL = 23;
	public static final int RENEW_CERTIFICATE_ORDINAL = 24;
	public static final int NO_CONNECTION_ORDINAL = 25;
	public static final int ENTER_CODE_ORDINAL = 26;
	public static final int LOADING_ORDINAL = 27;
	public static final int AUTHORIZE_COMPUTER_ORDINAL = 28;
	public static final int SELECT_PKCS12_ORDINAL = 29;
	public static final int IMPORT_CERTIFICATE_FROM_DESKTOP_ORDINAL = 30;
	public static final int ENTER_IMPORT_P12_CODE_ORDINAL = 31;
	public static final int BATCH_SIGNATURE_ORDINAL = 32;
	public static final int OFFLINE_SIGNATURE_ORDINAL = 33;
	public static final int ACTIVATE_KASPERSKY_ORDINAL = 34;
	public static final int CONFIG_PROXY_ORDINAL = 35;
	public static final int BUG_REPORT_ORDINAL = 36;
	public static final int CONFIG_MSS_ORDINAL = 37;
	
	/**
	 * Equals the number of ordinals: 0 through 37 gives 38, so valid ordinals satisfy 0 <= ordinal
	 * < size. It must be raised by one whenever a screen is added, since nothing computes it.
	 */
	public static final int size = 38;
	
	// Screen instances
	
	public static final ViewType NONE = new ViewType(NONE_ORDINAL, "NONE");
	/**
	 * Instances are created in declaration order during class initialization. Each reuses its
	 * ordinal constant, so the int and the object cannot drift apart. Its name string matches the
	 * field name, so forName(X.name) returns X.
	 */
	public static final ViewType READ_LICENSE = new ViewType(READ_LICENSE_ORDINAL, "READ_LICENSE");
	public static final ViewType ENTER_ALIAS = new ViewType(ENTER_ALIAS_ORDINAL, "ENTER_ALIAS");
	public static final ViewType ENTER_PHONE = new ViewType(ENTER_PHONE_ORDINAL, "ENTER_PHONE");
	public static final ViewType ENTER_TOKEN = new ViewType(ENTER_TOKEN_ORDINAL, "ENTER_TOKEN");
	public static final ViewType HOME_SCREEN = new ViewType(HOME_SCREEN_ORDINAL, "HOME_SCREEN");
	public static final ViewType ABOUT = new ViewType(ABOUT_ORDINAL, "ABOUT");
	public static final ViewType NEW_CERTIFICATE = new ViewType(NEW_CERTIFICATE_ORDINAL, "NEW_CERTIFICATE");
	public static final ViewType IMPORT_CERTIFICATE = new ViewType(IMPORT_CERTIFICATE_ORDINAL, "IMPORT_CERTIFICATE");
	public static final ViewType VIEW_CERTIFICATE = new ViewType(VIEW_CERTIFICATE_ORDINAL, "VIEW_CERTIFICATE");
	public static final ViewType LIST_CERTIFICATE = new ViewType(LIST_CERTIFICATE_ORDINAL, "LIST_CERTIFICATE");
	public static final ViewType REVOKE_CERTIFICATE = new ViewType(REVOKE_CERTIFICATE_ORDINAL, "REVOKE_CERTIFICATE");
	public static final ViewType GENERATE_KEYS = new ViewType(GENERATE_KEYS_ORDINAL, "GENERATE_KEYS");
	public static final ViewType ENTER_PIN = new ViewType(ENTER_PIN_ORDINAL, "ENTER_PIN");
	public static final ViewType CHOOSE_PASSWORD = new ViewType(CHOOSE_PASSWORD_ORDINAL, "CHOOSE_PASSWORD");	
	public static final ViewType CERTIFICATE_ISSUED = new ViewType(CERTIFICATE_ISSUED_ORDINAL, "CERTIFICATE_ISSUED");
	public static final ViewType DOCUMENT_VIEWER = new ViewType(DOCUMENT_VIEWER_ORDINAL, "DOCUMENT_VIEWER");
	public static final ViewType WAITING_SCREEN = new ViewType(WAITING_SCREEN_ORDINAL, "WAITING_SCREEN");	
	public static final ViewType QUESTION_SCREEN = new ViewType(QUESTION_SCREEN_ORDINAL, "QUESTION_SCREEN");
	public static final ViewType INFORMATION_SCREEN = new ViewType(INFORMATION_SCREEN_ORDINAL, "INFORMATION_SCREEN");
	public static final ViewType ENTER_PASSWORD = new ViewType(ENTER_PASSWORD_ORDINAL, "ENTER_PASSWORD");	
	public static final ViewType SYSTEM_NOTIFICATION = new ViewType(SYSTEM_NOTIFICATION_ORDINAL, "SYSTEM_NOTIFICATION");		
	public static final ViewType SYSTEM_CONFIG = new ViewType(SYSTEM_CONFIG_ORDINAL, "SYSTEM_CONFIG");		
	public static final ViewType CONFIGURATION = new ViewType(CONFIGURATION_ORDINAL, "CONFIGURATION");
	public static final ViewType RENEW_CERTIFICATE = new ViewType(RENEW_CERTIFICATE_ORDINAL, "RENEW_CERTIFICATE");
	public static final ViewType NO_CONNECTION = new ViewType(NO_CONNECTION_ORDINAL, "NO_CONNECTION");
	public static final ViewType ENTER_CODE = new ViewType(ENTER_CODE_ORDINAL, "ENTER_CODE");
	public static final ViewType LOADING = new ViewType(LOADING_ORDINAL, "LOADING");
	public static final ViewType AUTHORIZE_COMPUTER = new ViewType(AUTHORIZE_COMPUTER_ORDINAL, "AUTHORIZE_COMPUTER");
	public static final ViewType SELECT_PKCS12 = new ViewType(SELECT_PKCS12_ORDINAL, "SELECT_PKCS12");
	public static final ViewType IMPORT_CERTIFICATE_FROM_DESKTOP = new ViewType(IMPORT_CERTIFICATE_FROM_DESKTOP_ORDINAL, "IMPORT_CERTIFICATE_FROM_DESKTOP");
	public static final ViewType ENTER_IMPORT_P12_CODE = new ViewType(ENTER_IMPORT_P12_CODE_ORDINAL, "ENTER_IMPORT_P12_CODE");
	public static final ViewType BATCH_SIGNATURE = new ViewType(BATCH_SIGNATURE_ORDINAL, "BATCH_SIGNATURE");
	public static final ViewType OFFLINE_SIGNATURE = new ViewType(OFFLINE_SIGNATURE_ORDINAL, "OFFLINE_SIGNATURE");
	public static final ViewType ACTIVATE_KASPERSKY = new ViewType(ACTIVATE_KASPERSKY_ORDINAL, "ACTIVATE_KASPERSKY");
	public static final ViewType CONFIG_PROXY = new ViewType(CONFIG_PROXY_ORDINAL, "CONFIG_PROXY");
	public static final ViewType BUG_REPORT = new ViewType(BUG_REPORT_ORDINAL, "BUG_REPORT");
	/**
	 * CONFIG_MSS is the last instance, so a new screen would take ordinal 38, and size would then
	 * become 39.
	 */
	public static final ViewType CONFIG_MSS = new ViewType(CONFIG_MSS_ORDINAL, "CONFIG_MSS");

	
	
	/**
	 * Resolves an int back to its shared instance through a switch over the ordinal constants, so
	 * the result can be compared by identity; for example, forOrdinal(5) returns HOME_SCREEN. Any
	 * value outside 0 to 37, such as -1 or size itself, reaches the default branch and throws
	 * IllegalArgumentException, so callers never receive null.
	 */
	public static ViewType forOrdinal(int ordinal) {
		
		// Stays null only until a case assigns it: every case either assigns and breaks, or, in
		// the default, throws.
		ViewType retval = null;
		
		switch (ordinal) {
		// Each label names a constant rather than a literal, so renumbering an ordinal constant
		// moves both the instance and this mapping together.
		case NONE_ORDINAL:
			retval = NONE;
			break;
		case READ_LICENSE_ORDINAL:
			retval = READ_LICENSE;
			break;
		case ENTER_ALIAS_ORDINAL:
			retval = ENTER_ALIAS;
			break;
		case ENTER_PHONE_ORDINAL:
			retval = ENTER_PHONE;
			break;
		case ENTER_TOKEN_ORDINAL:
			retval = ENTER_TOKEN;
			break;
		case HOME_SCREEN_ORDINAL:
			retval = HOME_SCREEN;
			break;
		case ABOUT_ORDINAL:
			retval = ABOUT;
			break;
		case NEW_CERTIFICATE_ORDINAL:
			retval = NEW_CERTIFICATE;
			break;
		case IMPORT_CERTIFICATE_ORDINAL:
			retval = IMPORT_CERTIFICATE;
			break;
		case VIEW_CERTIFICATE_ORDINAL:
			retval = VIEW_CERTIFICATE;
			break;
		case LIST_CERTIFICATE_ORDINAL:
			retval = LIST_CERTIFICATE;
			break;
		case REVOKE_CERTIFICATE_ORDINAL:
			retval = REVOKE_CERTIFICATE;
			break;
		case GENERATE_KEYS_ORDINAL:
			retval = GENERATE_KEYS;
			break;
		case ENTER_PIN_ORDINAL:
			retval = ENTER_PIN;
			break;				
		case CHOOSE_PASSWORD_ORDINAL:
			retval = CHOOSE_PASSWORD;
			break;
		case CERTIFICATE_ISSUED_ORDINAL:
			retval = CERTIFICATE_ISSUED;
			break;			
		case DOCUMENT_VIEWER_ORDINAL:
			retval = DOCUMENT_VIEWER;
			break;				
		case WAITING_SCREEN_ORDINAL:
			retval = WAITING_SCREEN;
			break;				
		case QUESTION_SCREEN_ORDINAL:
			retval = QUESTION_SCREEN;
			break;				
		case INFORMATION_SCREEN_ORDINAL:
			retval = INFORMATION_SCREEN;
			break;				
		case ENTER_PASSWORD_ORDINAL:
			retval = ENTER_PASSWORD;
			break;
		case SYSTEM_NOTIFICATION_ORDINAL:
			retval = SYSTEM_NOTIFICATION;
			break;
		case SYSTEM_CONFIG_ORDINAL:
			retval = SYSTEM_CONFIG;
			break;
		case CONFIGURATION_ORDINAL:
			retval = CONFIGURATION;
			break;
		case RENEW_CERTIFICATE_ORDINAL:
			retval = RENEW_CERTIFICATE;
			break;
		case NO_CONNECTION_ORDINAL:
			retval = NO_CONNECTION;
			break;
		case ENTER_CODE_ORDINAL:
			retval = ENTER_CODE;
			break;
		case LOADING_ORDINAL:
			retval = LOADING;
			break;
		case AUTHORIZE_COMPUTER_ORDINAL:
			retval = AUTHORIZE_COMPUTER;
			break;
		case SELECT_PKCS12_ORDINAL:
			retval = SELECT_PKCS12;
			break;
		case IMPORT_CERTIFICATE_FROM_DESKTOP_ORDINAL:
			retval = IMPORT_CERTIFICATE_FROM_DESKTOP;
			break;
		case ENTER_IMPORT_P12_CODE_ORDINAL:
			retval = ENTER_IMPORT_P12_CODE;
			break;
		case BATCH_SIGNATURE_ORDINAL:
			retval = BATCH_SIGNATURE;
			break;
		case OFFLINE_SIGNATURE_ORDINAL:
			retval = OFFLINE_SIGNATURE;
			break;
		case ACTIVATE_KASPERSKY_ORDINAL:
			retval = ACTIVATE_KASPERSKY;
			break;
		case CONFIG_PROXY_ORDINAL:
			retval = CONFIG_PROXY;
			break;
		case BUG_REPORT_ORDINAL:
			retval = BUG_REPORT;
			break;
		case CONFIG_MSS_ORDINAL:
			retval = CONFIG_MSS;
			break;	
			
		default:
			// The message carries the rejected value; for example, forOrdinal(38) yields "Unknown
			// ordinal: 38".
			throw new IllegalArgumentException("Unknown ordinal: " + ordinal);
		}
				
		return retval;
	}
	
	/**
	 * Resolves a name by comparing it with each instance's name in declaration order, which takes
	 * up to 38 equals calls for the last entry, CONFIG_MSS. Matching is exact and case-sensitive,
	 * so "home_screen" or " HOME_SCREEN" is rejected.
	 */
	public static ViewType forName(String name) {
		
		ViewType retval = null;
		
		// Calling equals on the argument rather than on the constant means a null argument throws
		// NullPointerException here, before any branch is chosen.
		if (name.equals(NONE.name)) {
			retval = NONE;
		} else if (name.equals(READ_LICENSE.name)) {
			retval = READ_LICENSE;
		} else if (name.equals(ENTER_ALIAS.name)) {
			retval = ENTER_ALIAS;
		} else if (name.equals(ENTER_PHONE.name)) {
			retval = ENTER_PHONE;
		} else if (name.equals(ENTER_TOKEN.name)) {
			retval = ENTER_TOKEN;
		} else if (name.equals(HOME_SCREEN.name)) {
			retval = HOME_SCREEN;
		} else if (name.equals(ABOUT.name)) {
			retval = ABOUT;
		} else if (name.equals(NEW_CERTIFICATE.name)) {
			retval = NEW_CERTIFICATE;
		} else if (name.equals(IMPORT_CERTIFICATE.name)) {
			retval = IMPORT_CERTIFICATE;
		} else if (name.equals(VIEW_CERTIFICATE.name)) {
			retval = VIEW_CERTIFICATE;
		} else if (name.equals(LIST_CERTIFICATE.name)) {
			retval = LIST_CERTIFICATE;
		} else if (name.equals(REVOKE_CERTIFICATE.name)) {
			retval = REVOKE_CERTIFICATE;
		} else if (name.equals(GENERATE_KEYS.name)) {
			retval = GENERATE_KEYS;
		} else if (name.equals(ENTER_PIN.name)) {
			retval = ENTER_PIN;
		} else if (name.equals(CHOOSE_PASSWORD.name)) {
			retval = CHOOSE_PASSWORD;
		} else if (name.equals(CERTIFICATE_ISSUED.name)) {
			retval = CERTIFICATE_ISSUED;
		} else if (name.equals(DOCUMENT_VIEWER.name)) {
			retval = DOCUMENT_VIEWER;
		} else if (name.equals(WAITING_SCREEN.name)) {
			retval = WAITING_SCREEN;
		} else if (name.equals(QUESTION_SCREEN.name)) {
			retval = QUESTION_SCREEN;
		} else if (name.equals(INFORMATION_SCREEN.name)) {
			retval = INFORMATION_SCREEN;
		} else if (name.equals(ENTER_PASSWORD.name)) {
			retval = ENTER_PASSWORD;
		} else if (name.equals(SYSTEM_NOTIFICATION.name)) {
			retval = SYSTEM_NOTIFICATION;
		} else if (name.equals(SYSTEM_CONFIG.name)) {
			retval = SYSTEM_CONFIG;
		} else if (name.equals(CONFIGURATION.name)) {
			retval = CONFIGURATION;
		} else if (name.equals(RENEW_CERTIFICATE.name)) {
			retval = RENEW_CERTIFICATE;
		} else if (name.equals(NO_CONNECTION.name)) {
			retval = NO_CONNECTION;
		} else if (name.equals(ENTER_CODE.name)) {
			retval = ENTER_CODE;
		} else if (name.equals(LOADING.name)) {
			retval = LOADING;
		} else if (name.equals(AUTHORIZE_COMPUTER.name)) {
			retval = AUTHORIZE_COMPUTER;
		} else if (name.equals(SELECT_PKCS12.name)) {
			retval = SELECT_PKCS12;
		} else if (name.equals(IMPORT_CERTIFICATE_FROM_DESKTOP.name)) {
			retval = IMPORT_CERTIFICATE_FROM_DESKTOP;
		} else if (name.equals(ENTER_IMPORT_P12_CODE.name)) {
			retval = ENTER_IMPORT_P12_CODE;
		} else if (name.equals(BATCH_SIGNATURE.name)) {
			retval = BATCH_SIGNATURE;
		} else if (name.equals(OFFLINE_SIGNATURE.name)) {
			retval = OFFLINE_SIGNATURE;
		} else if (name.equals(ACTIVATE_KASPERSKY.name)) {
			retval = ACTIVATE_KASPERSKY;
		} else if (name.equals(CONFIG_PROXY.name)) {
			retval = CONFIG_PROXY;
		} else if (name.equals(BUG_REPORT.name)) {
			retval = BUG_REPORT;
		} else if (name.equals(CONFIG_MSS.name)) {
			retval = CONFIG_MSS;
		} else {
			// Reached only after all 38 comparisons fail. The message echoes the input; for
			// example, a partial name gives "Unknown name: HOME".
			throw new IllegalArgumentException("Unknown name: " + name);
		}
		
		return retval;
		
	}

	/**
	 * Reads the ordinal and name fields inherited from EsecEnum; for HOME_SCREEN it produces
	 * "ViewType [ordinal = 5, name = HOME_SCREEN]".
	 */
	@Override
	public String toString() {
		return "ViewType [ordinal = " + this.ordinal + ", name = " + this.name + "]";
	}
	
}
