package esec.security.asn;

public interface DERTags {

    /**
    * There are 4 TAG CLASSES UNIVERSAL , APPLICATION, PRIVATE AND CONTEXT SPECIFIC
    *
    * UNIVERSAL => T IS A UNIVERSAL TAG
    * APPLICATION => T SPECIFIES A DATA TYPE THAT IS SPECIFIC TO AN APPLICATION
    * PRIVATE => T IS SPECIFIC TO AN ENTERPRISE
    * CONTEXT SPECIFIC => T IS SPECIFIC TO A SEQUENCE, SET OR CHOICE
    *
    */

    int CLASS_MASK = 192;
    /**
     * Identifier octet layout: class in bits 8-7 (192), constructed flag in bit 6 (32), tag number
     * in bits 5-1 (31).
     */
    int NUMBER_MASK = 31;
    int PC_MASK = 32;


    int UNIVERSAL_CLASS = 0;
    int APPLICATION_CLASS = 64;
    int PRIVATE_CLASS = 192;
    int CONTEXT_SPECIFIC_CLASS = 128;

    int PRIMITIVE = 0;
    int CONSTRUCTED = 32;

    int BOOLEAN_TAG = 1;
    int INTEGER_TAG = 2;
    int BIT_STRING_TAG = 3;
    int OCTET_STRING_TAG = 4;
    int NULL_TAG = 5;
    int OID_TAG = 6;
    int UTF_8_STRING_TAG = 12;

    /**
     * These already include the constructed bit, 48 = 32 | 16 and 49 = 32 | 17, so they are
     * written as single octets without writeTag.
     */
    int SEQUENCE_OF_TAG = 48;
    int SEQUENCE_TAG = 48;
    int SET_OF_TAG = 49;
    int SET_TAG = 49;


}
