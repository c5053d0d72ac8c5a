/*
 * Message type codes as an ENUMERATED that also implements IntegralType, covering 50 contiguous
 * values from 0 to 49. VALUES lists every constant once in ascending order, so at present
 * VALUES[i] equals i, and appending the next number, 50, at the end keeps that true. Many requests
 * and responses sit on consecutive numbers, for example SIGNATURE_REQUEST 5 and SIGNATURE_RESPONSE
 * 6, but not all of them do, so a response code cannot be found by adding one to a request code.
 */
package br.com.jalvalor.icpm.messages.entities.fixed;

import br.com.jalvalor.icpm.messages.base.types.IntegralType;
import br.com.jalvalor.icpm.messages.base.types.asn1.ENUMERATED;

public class Type extends ENUMERATED implements IntegralType {

	public static final int EMPTY_REQUEST = 0;
	public static final int ACK_RESPONSE = 1;
	public static final int FAULT_RESPONSE = 2;
	/**
	 * From 3 to 28, each odd code is a request and the following even code is the response of the
	 * same name.
	 */
	public static final int PUSH_ID_REQUEST = 3;
	public static final int PUSH_ID_RESPONSE = 4;
	public static final int SIGNATURE_REQUEST = 5;
	public static final int SIGNATURE_RESPONSE = 6;
	public static final int TEMPLATE_REQUEST = 7;
	public static final int TEMPLATE_RESPONSE = 8;
	public static final int PUBLIC_KEY_REQUEST = 9;
	public static final int PUBLIC_KEY_RESPONSE = 10;
	public static final int CERTIFICATE_ISSUED_REQUEST = 11;
	public static final int CERTIFICATE_ISSUED_RESPONSE = 12;
	public static final int RENEW_CERTIFICATE_REQUEST = 13;
	public static final int RENEW_CERTIFICATE_RESPONSE = 14;
	public static final int CERTIFICATE_RENEWED_REQUEST = 15;
	public static final int CERTIFICATE_RENEWED_RESPONSE = 16;
	public static final int REVOCATION_REQUEST = 17;
	public static final int REVOCATION_RESPONSE = 18;
	public static final int CONFIRM_REVOCATION_REQUEST = 19;
	public static final int CONFIRM_REVOCATION_RESPONSE = 20;
	public static final int REGISTRATION_REQUEST = 21;
	public static final int REGISTRATION_RESPONSE = 22;
	public static final int CONFIRM_REGISTRATION_REQUEST = 23;
	public static final int CONFIRM_REGISTRATION_RESPONSE = 24;
	public static final int HANDSHAKE_REQUEST = 25;
	public static final int HANDSHAKE_RESPONSE = 26;
	public static final int ACTIVATE_SERVICE_REQUEST = 27;
	public static final int ACTIVATE_SERVICE_RESPONSE = 28;
	/**
	 * 29 and 30 are requests with no response of the same name; the pairing resumes at 31, with
	 * requests on the odd numbers up to 36.
	 */
	public static final int IMPORT_CERTIFICATE_REQUEST = 29;
	public static final int AUTHORIZE_COMPUTER_REQUEST = 30;
	public static final int AUTHORIZE_REQUEST = 31;
	public static final int AUTHORIZE_RESPONSE = 32;
	public static final int IMPORT_PRIVATE_KEY_REQUEST = 33;
	public static final int IMPORT_PRIVATE_KEY_RESPONSE = 34;
	public static final int AUTHORIZE_AND_IMPORT_REQUEST = 35;
	public static final int AUTHORIZE_AND_IMPORT_RESPONSE = 36;
	
	/**
	 * From 37 on, the layout is irregular: 37 to 39, 44, 47 and 48 are requests without a
	 * same-named response, 40/41 and 42/43 are paired, and 45, 46 and 49 are responses with no
	 * same-named request.
	 */
	public static final int EXCHANGE_TRANSPORT_KEY_REQUEST = 37;
	public static final int POP_MESSAGE_BY_CODE_REQUEST = 38;
	public static final int TRANSFER_KEY_REQUEST = 39;
	public static final int BATCH_SIGNATURE_REQUEST = 40;
	public static final int BATCH_SIGNATURE_RESPONSE = 41;
	public static final int HSM_PIN_REQUEST = 42;
	public static final int HSM_PIN_RESPONSE = 43;
	public static final int POP_MESSAGE_BY_CODE_AND_REGISTER_REQUEST = 44;
	public static final int PENDING_GENERATE_AND_REGISTER_RESPONSE = 45;
	public static final int PENDING_IMPORT_AND_REGISTER_RESPONSE = 46;
	public static final int GENERATE_AND_REGISTER_REQUEST = 47;
	public static final int IMPORT_AND_REGISTER_REQUEST = 48;
	public static final int AUTO_REGISTRATION_RESPONSE = 49;
	
	/**
	 * Every constant has to appear here; one left out is outside the set that ENUMERATED receives.
	 */
	public static final int[] VALUES = {
		EMPTY_REQUEST,
		ACK_RESPONSE,
		FAULT_RESPONSE,
		PUSH_ID_REQUEST,
		PUSH_ID_RESPONSE,
		SIGNATURE_REQUEST, 
		SIGNATURE_RESPONSE, 
		TEMPLATE_REQUEST,
		TEMPLATE_RESPONSE, 
		PUBLIC_KEY_REQUEST, 
		PUBLIC_KEY_RESPONSE, 
		CERTIFICATE_ISSUED_REQUEST, 
		CERTIFICATE_ISSUED_RESPONSE, 
		RENEW_CERTIFICATE_REQUEST, 
		RENEW_CERTIFICATE_RESPONSE, 
		CERTIFICATE_RENEWED_REQUEST, 
		CERTIFICATE_RENEWED_RESPONSE, 
		REVOCATION_REQUEST, 
		REVOCATION_RESPONSE, 
		CONFIRM_REVOCATION_REQUEST, 
		CONFIRM_REVOCATION_RESPONSE, 
		REGISTRATION_REQUEST,
		REGISTRATION_RESPONSE,
		CONFIRM_REGISTRATION_REQUEST,
		CONFIRM_REGISTRATION_RESPONSE,
		HANDSHAKE_REQUEST,
		HANDSHAKE_RESPONSE,
		ACTIVATE_SERVICE_REQUEST,
		ACTIVATE_SERVICE_RESPONSE,
		IMPORT_CERTIFICATE_REQUEST,
		AUTHORIZE_COMPUTER_REQUEST,
		AUTHORIZE_REQUEST,
		AUTHORIZE_RESPONSE,
		IMPORT_PRIVATE_KEY_REQUEST,
		IMPORT_PRIVATE_KEY_RESPONSE,
		AUTHORIZE_AND_IMPORT_REQUEST,
		AUTHORIZE_AND_IMPORT_RESPONSE,
		EXCHANGE_TRANSPORT_KEY_REQUEST,
		POP_MESSAGE_BY_CODE_REQUEST,
		TRANSFER_KEY_REQUEST,
		BATCH_SIGNATURE_REQUEST,
		BATCH_SIGNATURE_RESPONSE,
		HSM_PIN_REQUEST,
		HSM_PIN_RESPONSE,
		POP_MESSAGE_BY_CODE_AND_REGISTER_REQUEST,
		PENDING_GENERATE_AND_REGISTER_RESPONSE,
		PENDING_IMPORT_AND_REGISTER_RESPONSE,
		GENERATE_AND_REGISTER_REQUEST,
		IMPORT_AND_REGISTER_REQUEST,
		AUTO_REGISTRATION_RESPONSE
	};
	
	/**
	 * Gives ENUMERATED only the permitted set; the int constructor also passes a value.
	 */
	public Type() {
		super(VALUES);
	}
	
	public Type(int value) {
		super(value, VALUES);
	}

}
