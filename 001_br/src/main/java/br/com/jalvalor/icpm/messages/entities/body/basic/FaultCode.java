/*
 * Lists fault codes as an ENUMERATED type, grouped by hundreds: 4xx for message, key, user and
 * service faults; 5xx for platform, token and identifier faults; 6xx for certificate, CSR, CRL,
 * card, PIN, key and format faults; and 7xx for signature and template faults. The codes are
 * sparse, so a value is not an index; for example, 410 follows 400 with nothing in between.
 * VALUES, handed to ENUMERATED as the permitted set, holds each of the 47 constants exactly once.
 */
package br.com.jalvalor.icpm.messages.entities.body.basic;

import br.com.jalvalor.icpm.messages.base.types.asn1.ENUMERATED;

public class FaultCode extends ENUMERATED {

	public static final int USER_CANCELED = 400;
	public static final int MESSAGE_BAD_INTEGRITY = 410;
	public static final int MESSAGE_BAD_AUTHENTICATION = 411;
	public static final int MESSAGE_BAD_ENCRYPTION = 412;
	public static final int MESSAGE_BAD_ENCODING = 413;
	public static final int MESSAGE_EXPIRED = 414;
	public static final int MESSAGE_WRONG_VERSION = 420;
	public static final int MESSAGE_MISSING_KEY = 421;
	public static final int MESSAGE_UNEXPECTED_KEY = 422;
	public static final int MESSAGE_UNEXPECTED = 423;
	public static final int KEY_EXPIRED = 424;
	public static final int KEY_REJECTED = 425;
	public static final int MESSAGE_NOT_FOUND = 430;
	public static final int USER_NOT_FOUND = 431;
	public static final int INTERNAL_ERROR = 440;
	public static final int SERVICE_CANT_ACTIVATE = 450;
	public static final int SERVICE_CANT_USE = 451;
	public static final int SERVICE_WAS_ACTIVATED = 452;
	
	public static final int PLATFORM_NOT_FOUND = 500;
	public static final int TOKEN_WRONG = 501;
	public static final int IDENTIFIER_INVALID = 502;
	public static final int IDENTIFIER_DUPLICATED = 503;
	
	public static final int CERTIFICATE_INVALID = 600;
	public static final int CERTIFICATE_MALFORMED = 603;
	public static final int CERTIFICATE_REVOKED = 604;
	public static final int CERTIFICATE_EXPIRED = 605;
	public static final int CERTIFICATE_NOT_IN_EFFECT = 606;
	public static final int CERTIFICATE_BLOCKED = 607;
	public static final int CERTIFICATE_NOT_TRUSTED = 608;
	public static final int CERTIFICATE_CANT_REVOKE = 650;
	public static final int CERTIFICATE_DUPLICATED = 660;
	public static final int CERTIFICATE_WRONG_SUBJECT = 661;
	public static final int KEY_MISMATCH = 662;
	public static final int FORMAT_NOT_SUPPORTED = 663;
	public static final int SIGNATURE_INVALID = 700;
	public static final int TEMPLATE_NOT_FOUND = 710;
	/**
	 * This constant and the ones below it are declared out of numeric order; VALUES places them by
	 * number instead.
	 */
	public static final int KEY_SIZE_INVALID = 609;
	public static final int CSR_INVALID = 601;
	public static final int CRL_INVALID = 602;
	public static final int CARD_ERROR = 630;
	public static final int CARD_PIN_BLOCKED = 631;
	public static final int CARD_BLOCKED = 632;
	public static final int CARD_NOT_PRESENT = 633;
	public static final int PIN_WRONG = 640;
	public static final int CHAIN_NOT_FOUND = 621;
	public static final int CERTIFICATE_NOT_FOUND = 620;
	public static final int KEY_NOT_FOUND = 622;
	/**
	 * Entries run in ascending numeric order from 400 to 710, whatever the declaration order. A
	 * constant that is not added here is outside the set passed to ENUMERATED, so a new code needs
	 * both a declaration and an entry. The trailing comma is legal Java.
	 */
	public static final int[] VALUES = {
		
		USER_CANCELED,
		MESSAGE_BAD_INTEGRITY,
		MESSAGE_BAD_AUTHENTICATION,
		MESSAGE_BAD_ENCRYPTION,
		MESSAGE_BAD_ENCODING,
		MESSAGE_EXPIRED,
		MESSAGE_WRONG_VERSION,
		MESSAGE_MISSING_KEY,
		MESSAGE_UNEXPECTED_KEY,
		MESSAGE_UNEXPECTED,
		KEY_EXPIRED,
		KEY_REJECTED,
		MESSAGE_NOT_FOUND,
		USER_NOT_FOUND,
		INTERNAL_ERROR,
		SERVICE_CANT_ACTIVATE,
		SERVICE_CANT_USE,
		SERVICE_WAS_ACTIVATED,
		
		PLATFORM_NOT_FOUND,
		TOKEN_WRONG,
		IDENTIFIER_INVALID,
		IDENTIFIER_DUPLICATED,
		
		CERTIFICATE_INVALID,
		CSR_INVALID,
		CRL_INVALID,
		CERTIFICATE_MALFORMED,
		CERTIFICATE_REVOKED,
		CERTIFICATE_EXPIRED,
		CERTIFICATE_NOT_IN_EFFECT,
		CERTIFICATE_BLOCKED,
		CERTIFICATE_NOT_TRUSTED,
		KEY_SIZE_INVALID,
		CERTIFICATE_NOT_FOUND,
		CHAIN_NOT_FOUND,
		KEY_NOT_FOUND,
		CARD_ERROR,
		CARD_PIN_BLOCKED,
		CARD_BLOCKED,
		CARD_NOT_PRESENT,
		PIN_WRONG,
		CERTIFICATE_CANT_REVOKE,
		CERTIFICATE_DUPLICATED,
		CERTIFICATE_WRONG_SUBJECT,
		KEY_MISMATCH,
		FORMAT_NOT_SUPPORTED,
		SIGNATURE_INVALID,
		TEMPLATE_NOT_FOUND,
		
		
	};
	
	/**
	 * Unlike the int constructor, this gives ENUMERATED no value, only the permitted set.
	 */
	public FaultCode() {
		super(VALUES);
	}
	
	public FaultCode(int value) {
		super(value, VALUES);
	}
	
}
