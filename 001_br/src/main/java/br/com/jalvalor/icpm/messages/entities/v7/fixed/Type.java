/*
 * Defines the allowed message-type IDs as an ENUMERATED value with 44 int constants. The constants
 * form a chain starting at 0, each one greater than the one before, so they run from 0 to 43.
 * VALUES lists them in the same order, which keeps each array index equal to its constant. Both
 * constructors hand that array to the superclass.
 */
package br.com.jalvalor.icpm.messages.entities.v7.fixed;

import br.com.jalvalor.icpm.messages.base.types.IntegralType;
import br.com.jalvalor.icpm.messages.base.types.asn1.ENUMERATED;

/**
 * Message type IDs are stored on this enumeration.
 */
public class Type extends ENUMERATED implements IntegralType {

    /**
     * Start of the chain. Inserting a constant partway through shifts every later number by one
     * and changes the IDs used for those types.
     */
    public static final int EMPTY_REQUEST = 0;

    public static final int ACK_RESPONSE = EMPTY_REQUEST + 1;

    public static final int FAULT_RESPONSE = ACK_RESPONSE + 1;

    public static final int PUSH_ID_REQUEST = FAULT_RESPONSE + 1;

    public static final int PUSH_ID_RESPONSE = PUSH_ID_REQUEST + 1;

    public static final int SIGNATURE_REQUEST = PUSH_ID_RESPONSE + 1;

    public static final int SIGNATURE_RESPONSE = SIGNATURE_REQUEST + 1;

    public static final int TEMPLATE_REQUEST = SIGNATURE_RESPONSE + 1;

    public static final int TEMPLATE_RESPONSE = TEMPLATE_REQUEST + 1;

    public static final int PUBLIC_KEY_REQUEST = TEMPLATE_RESPONSE + 1;

    public static final int PUBLIC_KEY_RESPONSE = PUBLIC_KEY_REQUEST + 1;

    public static final int CERTIFICATE_ISSUED_REQUEST = PUBLIC_KEY_RESPONSE + 1;

    public static final int CERTIFICATE_ISSUED_RESPONSE = CERTIFICATE_ISSUED_REQUEST + 1;

    public static final int RENEW_CERTIFICATE_REQUEST = CERTIFICATE_ISSUED_RESPONSE + 1;

    public static final int RENEW_CERTIFICATE_RESPONSE = RENEW_CERTIFICATE_REQUEST + 1;

    public static final int CERTIFICATE_RENEWED_REQUEST = RENEW_CERTIFICATE_RESPONSE + 1;

    public static final int CERTIFICATE_RENEWED_RESPONSE = CERTIFICATE_RENEWED_REQUEST + 1;

    public static final int REVOCATION_REQUEST = CERTIFICATE_RENEWED_RESPONSE + 1;

    public static final int REVOCATION_RESPONSE = REVOCATION_REQUEST + 1;

    public static final int CONFIRM_REVOCATION_REQUEST = REVOCATION_RESPONSE + 1;

    public static final int CONFIRM_REVOCATION_RESPONSE = CONFIRM_REVOCATION_REQUEST + 1;

    public static final int REGISTRATION_REQUEST = CONFIRM_REVOCATION_RESPONSE + 1;

    public static final int REGISTRATION_RESPONSE = REGISTRATION_REQUEST + 1;

    public static final int CONFIRM_REGISTRATION_REQUEST = REGISTRATION_RESPONSE + 1;

    public static final int CONFIRM_REGISTRATION_RESPONSE = CONFIRM_REGISTRATION_REQUEST + 1;

    public static final int HANDSHAKE_REQUEST = CONFIRM_REGISTRATION_RESPONSE + 1;

    public static final int HANDSHAKE_RESPONSE = HANDSHAKE_REQUEST + 1;

    public static final int ACTIVATE_SERVICE_REQUEST = HANDSHAKE_RESPONSE + 1;

    public static final int ACTIVATE_SERVICE_RESPONSE = ACTIVATE_SERVICE_REQUEST + 1;

    /**
     * IMPORT_CERTIFICATE_REQUEST is 29 and has no response constant, so AUTHORIZE_COMPUTER_REQUEST
     * follows directly as 30.
     */
    public static final int IMPORT_CERTIFICATE_REQUEST = ACTIVATE_SERVICE_RESPONSE + 1;

    /**
     * Message type for authorize computer request.
     */
    public static final int AUTHORIZE_COMPUTER_REQUEST = IMPORT_CERTIFICATE_REQUEST + 1;

    public static final int AUTHORIZE_REQUEST = AUTHORIZE_COMPUTER_REQUEST + 1;

    public static final int AUTHORIZE_RESPONSE = AUTHORIZE_REQUEST + 1;

    public static final int IMPORT_PRIVATE_KEY_REQUEST = AUTHORIZE_RESPONSE + 1;

    public static final int IMPORT_PRIVATE_KEY_RESPONSE = IMPORT_PRIVATE_KEY_REQUEST + 1;

    public static final int AUTHORIZE_AND_IMPORT_REQUEST = IMPORT_PRIVATE_KEY_RESPONSE + 1;

    public static final int AUTHORIZE_AND_IMPORT_RESPONSE = AUTHORIZE_AND_IMPORT_REQUEST + 1;

    /**
     * EXCHANGE_TRANSPORT_KEY_REQUEST (37), POP_MESSAGE_BY_CODE_REQUEST (38) and
     * TRANSFER_KEY_REQUEST (39) are requests without paired responses, so BATCH_SIGNATURE_REQUEST
     * lands on 40.
     */
    public static final int EXCHANGE_TRANSPORT_KEY_REQUEST = AUTHORIZE_AND_IMPORT_RESPONSE + 1;

    public static final int POP_MESSAGE_BY_CODE_REQUEST = EXCHANGE_TRANSPORT_KEY_REQUEST + 1;

    public static final int TRANSFER_KEY_REQUEST = POP_MESSAGE_BY_CODE_REQUEST + 1;

    public static final int BATCH_SIGNATURE_REQUEST = TRANSFER_KEY_REQUEST + 1;

    public static final int BATCH_SIGNATURE_RESPONSE = BATCH_SIGNATURE_REQUEST + 1;

    /**
     * HSM PIN functions
     */
    public static final int HSM_PIN_REQUEST = BATCH_SIGNATURE_RESPONSE + 1;

    /**
     * Highest ID, 43. A new type goes after this one so that earlier numbers stay the same.
     */
    public static final int HSM_PIN_RESPONSE = HSM_PIN_REQUEST + 1;

    /**
     * Any new constant must also be appended here in chain order, or the superclass is never given
     * it and index and value drift apart.
     */
    public static final int[] VALUES = {
            EMPTY_REQUEST, ACK_RESPONSE, FAULT_RESPONSE, PUSH_ID_REQUEST, PUSH_ID_RESPONSE, SIGNATURE_REQUEST,
            SIGNATURE_RESPONSE, TEMPLATE_REQUEST, TEMPLATE_RESPONSE, PUBLIC_KEY_REQUEST, PUBLIC_KEY_RESPONSE,
            CERTIFICATE_ISSUED_REQUEST, CERTIFICATE_ISSUED_RESPONSE, RENEW_CERTIFICATE_REQUEST,
            RENEW_CERTIFICATE_RESPONSE, CERTIFICATE_RENEWED_REQUEST, CERTIFICATE_RENEWED_RESPONSE,
            REVOCATION_REQUEST, REVOCATION_RESPONSE, CONFIRM_REVOCATION_REQUEST, CONFIRM_REVOCATION_RESPONSE,
            REGISTRATION_REQUEST, REGISTRATION_RESPONSE, CONFIRM_REGISTRATION_REQUEST, CONFIRM_REGISTRATION_RESPONSE,
            HANDSHAKE_REQUEST, HANDSHAKE_RESPONSE, ACTIVATE_SERVICE_REQUEST, ACTIVATE_SERVICE_RESPONSE,
            IMPORT_CERTIFICATE_REQUEST, AUTHORIZE_COMPUTER_REQUEST, AUTHORIZE_REQUEST, AUTHORIZE_RESPONSE,
            IMPORT_PRIVATE_KEY_REQUEST, IMPORT_PRIVATE_KEY_RESPONSE, AUTHORIZE_AND_IMPORT_REQUEST,
            AUTHORIZE_AND_IMPORT_RESPONSE, EXCHANGE_TRANSPORT_KEY_REQUEST, POP_MESSAGE_BY_CODE_REQUEST,
            TRANSFER_KEY_REQUEST, BATCH_SIGNATURE_REQUEST, BATCH_SIGNATURE_RESPONSE, HSM_PIN_REQUEST, HSM_PIN_RESPONSE
    };

    /**
     * Passes the full VALUES set, so the superclass gets the allowed IDs even before a value is
     * set.
     */
    public Type() {
        super(VALUES);
    }

    /**
     * Pairs the chosen ID with the same VALUES set, for example new Type(Type.HANDSHAKE_REQUEST)
     * carries 25.
     */
    public Type(int i) {
        super(i, VALUES);
    }

}
