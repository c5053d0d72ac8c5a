/*
 * Builds the DER structure that DigestInfoDecoder parses: SEQUENCE { SEQUENCE { identifier, NULL
 * }, OCTET STRING hash }. The algorithm is not passed in; getAlgorithm infers it from the hash
 * length. The nested sequence is built first so the outer sequence can wrap it together with the
 * octet string.
 */
package esec.security;

import esec.lang.EsecRuntimeException;
import esec.security.asn.DEREncoderUtils;
import esec.util.Arrays;

import java.io.IOException;

public class DigestInfoEncoder implements DigestInfo {

    public static byte[] encodeDigestInfoForSha(byte[] hash) {
        try {
            byte[] digestAlgorithm = encodeDigestAlgorithm(hash);
            byte[] digest = DEREncoderUtils.encodeOctetString(hash);
            return DEREncoderUtils.encodeSequence(
                    Arrays.concat(digestAlgorithm, digest));
        } catch (IOException e) {
            throw new EsecRuntimeException(e.getMessage(), e);
        }
    }

    private static byte[] encodeDigestAlgorithm(byte[] digest) throws IOException {
        byte[] algorithm = getAlgorithm(digest);
        byte[] parameters = getParameters();
        return DEREncoderUtils.encodeSequence(Arrays.concat(algorithm, parameters));
    }

    /**
     * The hash length picks the identifier: 20 bytes gives SHA-1, 32 gives SHA-256 and 64 gives
     * SHA-512. Any other length puts an encoded NULL where the identifier would go. getEncoded
     * returns the full tagged identifier encoding.
     */
    private static byte[] getAlgorithm(byte[] hash) {
        try {
            switch (hash.length) {
                case DigestInfo.SHA1_BYTES:
                    return DigestInfo.SHA1_OID.getEncoded();
                case DigestInfo.SHA256_BYTES:
                    return DigestInfo.SHA256_OID.getEncoded();
                case DigestInfo.SHA512_BYTES:
                    return DigestInfo.SHA512_OID.getEncoded();
                default:
                    break;
            }
        } catch (IOException e) {
            throw new EsecRuntimeException(e.getMessage(), e);
        }
        return DEREncoderUtils.encodeNullValue();
    }

    private static byte[] getParameters() {
        return DEREncoderUtils.encodeNullValue();
    }

}
