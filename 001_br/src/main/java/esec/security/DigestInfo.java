/*
 * Pairs each supported digest's object identifier with its output size in bits and bytes. The byte
 * counts divide bits by eight, so 160 gives 20, and the encoder switches on these byte counts.
 */
package esec.security;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * This Interface represents various Digest Info Object Identifier
 *
 */
public interface DigestInfo {

    ASN1ObjectIdentifier SHA1_OID = new ASN1ObjectIdentifier("1.3.14.3.2.26");
    short SHA1_BITS = 160;
    short SHA1_BYTES = SHA1_BITS / 8;

    ASN1ObjectIdentifier SHA256_OID = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.2.1");
    short SHA256_BITS = 256;
    short SHA256_BYTES = SHA256_BITS / 8;

    ASN1ObjectIdentifier SHA512_OID = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.2.3");
    short SHA512_BITS = 512;
    short SHA512_BYTES = SHA512_BITS / 8;


}
