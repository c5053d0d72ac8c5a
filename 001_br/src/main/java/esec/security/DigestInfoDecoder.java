/*
 * Parses a DER DigestInfo: the outer SEQUENCE body gets its own stream, decodeAlgorithm reads the
 * nested SEQUENCE's object identifier and skips its parameters, and the OCTET STRING that follows
 * is the digest. The digest is returned only if verify matches identifier and length; an
 * IOException becomes EsecRuntimeException.
 */
package esec.security;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

import esec.lang.EsecRuntimeException;
import esec.security.asn.DERDecoderUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class DigestInfoDecoder implements DigestInfo {

    public static byte[] decodeDigestInfoForSha(byte[] encode) {
        try {
            byte[] data = DERDecoderUtils.decodeSequence(new ByteArrayInputStream(encode));
            ByteArrayInputStream inBody = new ByteArrayInputStream(data);
            ASN1ObjectIdentifier digestAlgorithm = decodeAlgorithm(inBody);
            byte[] digest = DERDecoderUtils.decodeOctetString(inBody);
            // Rejects a known identifier with the wrong length, such as the SHA-256 identifier
            // with a 20-byte digest, and also any unknown identifier.
            if( !verify(digestAlgorithm, digest) ) {
                throw new IllegalStateException("This digest info is not valid.");
            }
            return digest;
        } catch (IOException e) {
            throw new EsecRuntimeException(e.getMessage(), e);
        }
    }
    private static ASN1ObjectIdentifier decodeAlgorithm(ByteArrayInputStream in) throws IOException {
        byte[] data = DERDecoderUtils.decodeSequence(in);
        ByteArrayInputStream inBody = new ByteArrayInputStream(data);
        ASN1ObjectIdentifier algorithm = new ASN1ObjectIdentifier(DERDecoderUtils.decodeOIDToString(inBody));
        // Consumes the parameters element, such as an encoded NULL, so the stream is left at the
        // digest octet string.
        DERDecoderUtils.decodeChoice(inBody);
        return algorithm;
    }

    private static boolean verify(ASN1ObjectIdentifier digestAlgorithm, byte[] digest){
        return (DigestInfo.SHA1_OID.equals(digestAlgorithm) && DigestInfo.SHA1_BYTES == digest.length
                || DigestInfo.SHA256_OID.equals(digestAlgorithm) && DigestInfo.SHA256_BYTES == digest.length
                || DigestInfo.SHA512_OID.equals(digestAlgorithm) && DigestInfo.SHA512_BYTES == digest.length);
    }

}
