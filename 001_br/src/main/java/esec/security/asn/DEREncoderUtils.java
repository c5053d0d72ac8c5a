package esec.security.asn;

import java.math.BigInteger;
import org.bouncycastle.util.BigIntegers;

import esec.lang.NumberUtil;
import esec.util.Strings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Utility class for encoding some Java objects to DER
 *
 */
public class DEREncoderUtils {

    public static byte[] encodeBoolean(boolean value){
        return encodeBoolean(DERTags.UNIVERSAL_CLASS, DERTags.BOOLEAN_TAG, value);
    }

    public static byte[] encodeBoolean(int tagClass, int tagNumber, boolean value){
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeTag(out, tagClass, DERTags.PRIMITIVE, tagNumber);
        writeLength(out, 1);
        // Writes 1 or 0 as the content octet; decodeBoolean reads back true only for 1.
        out.write(value ? 1 : 0);
        return out.toByteArray();
    }

    public static byte[] encodeOctetString(byte[] value) throws IOException {
        return encodeOctetString(DERTags.UNIVERSAL_CLASS, DERTags.OCTET_STRING_TAG, value);
    }

    public static byte[] encodeOctetString(int tagClass, int tagNumber, byte[] value) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeTag(out, tagClass, DERTags.PRIMITIVE, tagNumber);
        writeLength(out, value.length);
        out.write(value, 0, value.length);
        return out.toByteArray();
    }

    public static byte[] encodeBitString(byte[] value) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(DERTags.BIT_STRING_TAG);
        // Length counts the leading unused-bits octet, hence + 1; it is 0 because every bit of
        // value is used. E.g. 3 data bytes give 03 04 00 followed by the data.
        writeLength(out, value.length + 1);
        //zero padding bits
        out.write(0);
        out.write(value, 0, value.length);
        return out.toByteArray();
    }

    /**
     * Encodes the given value into ASN.1 encoded format.
     */
    public static byte[] encodeInteger(Integer value) throws IOException {
        return encodeInt(value);
    }

    /**
     * Encodes the given value into ASN.1 encoded format.
     */
    public static byte[] encodeInt(int value) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(DERTags.INTEGER_TAG);
        byte[] data = NumberUtil.toMinimumByteArray(value);
        writeLength(out, data.length);
        out.write(data, 0, data.length);
        return out.toByteArray();
     }

    /**
     * Encodes the given value into ASN.1 encoded format.
     */
    public static byte[] encodeLong(Long value) throws IOException {
        return encodeLong(value.longValue());
    }

    /**
     * Encodes the given value into ASN.1 encoded format.
     */
    public static byte[] encodeLong(long value) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(DERTags.INTEGER_TAG);
        byte[] data = NumberUtil.toByteArray(value);
        writeLength(out, data.length);
        out.write(data, 0, data.length);
        return out.toByteArray();
    }

    /**
     * Encoding of real values is not implemented; always throws.
     */
    public static byte[] encodeDouble(Double value) throws IOException {
        return encodeDouble(value.doubleValue());
    }

    /**
     * Encoding of real values is not implemented; always throws.
     */
    public static byte[] encodeDouble(double value) throws IOException {
        throw new IllegalStateException("Encode for real values is not implemented yet.");
    }

    /**
     * Encodes the given value into ASN.1 encoded format.
     */
    public static byte[] encodeUTF8String(String value) throws UnsupportedEncodingException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(DERTags.UTF_8_STRING_TAG);
        byte[] data = value.getBytes("utf-8");
        writeLength(out, data.length);
        out.write(data, 0, data.length);
        return out.toByteArray();
    }

    /**
     * Encodes the given value into ASN.1 encoded format.
     */
    public static byte[] encodeBigInteger(BigInteger value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(DERTags.INTEGER_TAG);
        byte[] data = value.toByteArray();
        writeLength(out, data.length);
        out.write(data,0,data.length);
        return out.toByteArray();
    }

    /**
     * Encodes the given value into ASN.1 encoded format.
     */
    public static byte[] encodeUnsignedBigInteger(BigInteger value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(DERTags.INTEGER_TAG);
        // Writes the magnitude without a sign octet, so a value whose top bit is set, e.g. 128 as
        // 02 01 80, reads as negative under DER's two's-complement rule.
        byte[] data = BigIntegers.asUnsignedByteArray(value);
        writeLength(out, data.length);
        out.write(data, 0, data.length);
        return out.toByteArray();
    }

    /**
     * Encodes the given value into ASN.1 encoded format.
     */
    public static byte[] encodeSequence(byte[] value) throws IOException {
        // Takes members that are already encoded and concatenated, and only adds the tag and
        // length.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(DERTags.SEQUENCE_TAG);
        byte[] data = value;
        writeLength(out, data.length);
        out.write(data, 0, data.length);
        return out.toByteArray();
    }

    /**
     * Encodes the given value into ASN.1 encoded format.
     */
    public static byte[] encodeSequenceOf(byte[] value) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // SEQUENCE_OF_TAG equals SEQUENCE_TAG, so the output is identical to encodeSequence.
        out.write(DERTags.SEQUENCE_OF_TAG);
        byte[] data = value;
        writeLength(out, data.length);
        out.write(data, 0, data.length);
        return out.toByteArray();
    }

    /**
     * Encodes the given value into ASN.1 encoded format.
     */
    public static byte[] encodeOID(byte[] value) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(DERTags.OID_TAG);
        byte[] data = value;
        writeLength(out, data.length);
        out.write(data, 0, data.length);
        return out.toByteArray();
    }

    /**
     * Encodes the given value into ASN.1 encoded format.
     */
    public static byte[] encodeOIDFromString(String value) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String[] strings = Strings.split(value, '.');
        int v = 0;
        //first two values are encoded as one octet: 40*x + y
        v += (Integer.valueOf(strings[0])).intValue() * 40;
        v += (Integer.valueOf(strings[1])).intValue();
        // The first two arcs share one octet, 40 * x + y: 1.3 gives 43 and 2.16 gives 96. write
        // keeps only the low 8 bits of v.
        out.write(v);
        //next values are encoded based on number of bits
        for (int i = 2; i < strings.length; i++) {
            v = (Integer.valueOf(strings[i])).intValue();
            // Arcs up to 127 fit one octet with bit 8 clear.
            if (v <= 127) {
                out.write(v);
            } else {
                // Larger arcs are regrouped into 7-bit groups, most significant first, with bit 8
                // set on every octet but the last: 840 = 6 * 128 + 72 gives 0x86 0x48. The output
                // has one octet per 7 significant bits of the arc.
                int n = 1;
                while (n < 5 && (v >>> (7 * n)) != 0) {
                    n++;
                }
                byte[] data = new byte[n];
                for (int j = 0; j < n; j++) {
                    //take the next 7-bit group and set first bit of octet
                    data[j] = (byte) (((v >>> (7 * (n - 1 - j))) & 0x7F) | 0x80);
                }
                // Clearing bit 8 on the final octet marks the end of the arc.
                data[data.length - 1] = (byte) (data[data.length - 1] & 0x7F);
                out.write(data);
            }
        }
        // The packed arcs become the content of an OID element with its tag and length.
        return encodeOID(out.toByteArray());
    }

    /**
     * Encodes an ASN.1 NULL value.
     */
    public static byte[] encodeNullValue() {
        // Tag 05 followed by length 00; NULL has no content octets.
        return new byte[] {DERTags.NULL_TAG, 0};
    }

    /**
     * Encodes the Object into ASN.1 encoded format so it can be used in choices
     */
    public static byte[] encodeChoice(Object value) throws IOException {
        // Chooses the encoding by runtime class: byte[] becomes OCTET STRING, String becomes
        // UTF8String, Double always throws, and null or any unlisted type becomes NULL.
        return
            (value instanceof Boolean) ?
                    encodeBoolean(((Boolean) value).booleanValue()) :
            (value instanceof byte[]) ?
                encodeOctetString((byte[]) (byte[]) value) :
            (value instanceof Integer) ?
                encodeInteger((Integer) value) :
            (value instanceof Long) ?
                encodeLong((Long) value) :
            (value instanceof Double) ?
                encodeDouble((Double) value) :
            (value instanceof String) ?
                encodeUTF8String((String) value) :
            (value instanceof BigInteger) ?
                encodeBigInteger((BigInteger) value) :
                    encodeNullValue();
    }

    public static void writeTag( ByteArrayOutputStream out, int tagClass, int tagPc, int tagNumber ) {
        // One identifier octet, class | pc | number, e.g. CONTEXT_SPECIFIC_CLASS | PRIMITIVE | 2 =
        // 0x82. Numbers above 31 overlap the constructed and class bits.
        out.write( tagClass | tagPc | tagNumber);
    }

    public static void writeLength(ByteArrayOutputStream out, int l) {
        // Lengths below 127 take one octet; otherwise 0x80 plus the count of length octets comes
        // first, so two length octets start with 0x82.
        if (  l < 127  ) {
            out.write(l);
        } else {
            byte[] data = NumberUtil.toMinimumByteArray(l);
            out.write( data.length + 0x80 );
            out.write(data, 0, data.length);
        }
    }
}
