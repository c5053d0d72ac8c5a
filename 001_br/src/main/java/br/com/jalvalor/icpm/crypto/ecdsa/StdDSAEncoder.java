/*
 * Converts a DSA or ECDSA signature between its (r, s) pair and DER bytes; derDecode reads back
 * what derEncode writes for a two-element array. Both methods are static and share no state.
 */
package br.com.jalvalor.icpm.crypto.ecdsa;

import java.math.BigInteger;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;

import java.io.IOException;

/**
 * Codifica a assinatura DSA/ECDSA (r, s) como DER SEQUENCE { INTEGER r, INTEGER s }.
 */
public final class StdDSAEncoder {

    private StdDSAEncoder() {
    }

    public static byte[] derEncode(BigInteger[] rs) throws IOException {
        // Reads only indexes 0 and 1: a shorter array throws ArrayIndexOutOfBoundsException and
        // extra elements are ignored. Example: r = 1, s = 2 encodes as 30 06 02 01 01 02 01 02.
        ASN1Encodable[] values = { new ASN1Integer(rs[0]), new ASN1Integer(rs[1]) };
        return new DERSequence(values).getEncoded(ASN1Encoding.DER);
    }

    /**
     * Anything but a sequence of exactly two integers throws IOException.
     */
    public static BigInteger[] derDecode(byte[] encoding) throws IOException {
        try {
            ASN1Sequence seq = ASN1Sequence.getInstance(ASN1Primitive.fromByteArray(encoding));
            if (seq.size() != 2) {
                throw new IOException("Malformed signature");
            }
            return new BigInteger[] { ASN1Integer.getInstance(seq.getObjectAt(0)).getValue(),
                    ASN1Integer.getInstance(seq.getObjectAt(1)).getValue() };
        } catch (IllegalArgumentException e) {
            // The Bouncy Castle getInstance calls report a wrong type with
            // IllegalArgumentException; wrapping it lets callers handle this malformed input as
            // IOException.
            throw new IOException("Malformed signature", e);
        }
    }
}
