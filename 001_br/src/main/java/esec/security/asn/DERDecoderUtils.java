/*
 * Reads DER tag-length-value elements from a ByteArrayInputStream one after another, and each call
 * advances the stream past what it consumed. Nested structures are decoded by wrapping a returned
 * body in a new stream. Each typed decoder reads a single tag octet and compares it with the tag
 * it expects. It then calls readLength, which handles the short and long length forms and bounds
 * the length by the bytes left. decodeChoice instead dispatches on whatever tag it finds.
 */
package esec.security.asn;

import java.math.BigInteger;

import esec.lang.NumberUtil;
import esec.security.asn.util.OIDResolver;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * This Utils class decodes the ByteArray from an {@link ByteArrayInputStream} and tranform it into the hole Class {@link Object}
 *
 */
public class DERDecoderUtils {

    /**
     * Requires the universal BOOLEAN tag and a length of exactly 1, then returns true only when
     * the content octet equals 1; any other value reads as false.
     */
    public static boolean decodeBoolean(ByteArrayInputStream in) throws IOException {
        int tag = readTag(in);
        if (DERTags.BOOLEAN_TAG != tag) {
            throw new IllegalStateException("This stream doesn't contain a boolean value");
        }
        int length = readLength(in);
        if( 1 != length) {
            throw new IllegalStateException("The length of the decoded boolean must be 1");
        }
        return 1 == readTag(in);
    }

    /**
     * Variant for tagged booleans: the tag must carry the given class and number. The length must
     * equal BOOLEAN_TAG, whose value 1 is also the content length of a boolean.
     */
    public static boolean decodeBoolean(ByteArrayInputStream in, int tagClass, int tagNumber) throws IOException {
        readTag(in, tagClass, tagNumber);
        readLength(in, DERTags.BOOLEAN_TAG);
        return 1 == readTag(in);
    }

    /**
     * Splits the tag octet with the masks: the class is the top two bits, the number is the low
     * five, and the constructed bit is ignored. For 0xA1 (161) the class is 128 and the number 1,
     * so context-specific tag 1 matches.
     */
    public static int readTag(ByteArrayInputStream in, int expectedTagClass, int expectedTagNumber) {
        int tag = readTag(in);
        int actualTagClass = tag & DERTags.CLASS_MASK;
        if (actualTagClass != expectedTagClass) {
            throw new IllegalStateException("Wrong TAG CLASS found, expected: " + expectedTagClass + ", actual: " + actualTagClass);
        }
        int actualTagNumber = tag & DERTags.NUMBER_MASK;
        if (actualTagNumber != expectedTagNumber) {
            throw new IllegalStateException("Wrong TAG NUMBER found, expected: " + expectedTagNumber + ", actual: " + actualTagNumber);
        }
        return tag;
    }

    /**
     * Returns the next octet as 0 to 255, or -1 at end of stream. It is also used to read single
     * content octets.
     */
    public static int readTag(ByteArrayInputStream in) {
        return in.read();
    }

    public static byte[] decodeOctetString(ByteArrayInputStream in) throws IOException {
        if (DERTags.OCTET_STRING_TAG != readTag(in)) {
            throw new IllegalStateException("This stream is not a octet string string value.");
        }
        int length = readLength(in);
        // readLength has already checked that the length does not exceed the bytes left, so this
        // read fills the whole buffer.
        byte[] data = new byte[length];
        in.read(data);
        return data;
    }

    public static byte[] decodeBitString(ByteArrayInputStream in) throws IOException {
        if (DERTags.BIT_STRING_TAG != readTag(in)) {
            throw new IllegalStateException("This stream is not a bit string string value.");
        }
        int length = readLength(in);
        // skip the unused-bits octet
        readTag(in);
        // The length counts the unused-bits octet consumed above, so a length of 10 returns 9
        // content bytes.
        byte[] data = new byte[length - 1];
        in.read(data);
        return data;
    }

    public static Integer decodeInteger(ByteArrayInputStream in) throws IOException {
        return new Integer(decodeInt(in));
    }

    public static int decodeInt(ByteArrayInputStream in) throws IOException {
        if (DERTags.INTEGER_TAG != readTag(in)) {
            throw new IllegalStateException("This stream is not a integer string value.");
        }
        int length = readLength(in);
        byte[] data = new byte[length];
        in.read(data);
        return NumberUtil.toInt(data);
    }

    public static String decodeUTF8String(ByteArrayInputStream in) throws IOException {
        if(DERTags.UTF_8_STRING_TAG!=readTag(in)){
            throw new IllegalStateException("This stream is not a utf-8 string value.");
        }
        int length = readLength(in);
        byte[] data = new byte[length];
        in.read(data);
        return new String(data, "utf-8");
    }

    public static BigInteger decodeBigInteger2(ByteArrayInputStream in) throws IOException {
        if (DERTags.INTEGER_TAG != readTag(in)) {
            throw new IllegalStateException("This stream is not a integer value.");
        }
        int length = readLength(in);
        byte[] data = new byte[length ];
        in.read(data);
        // BigInteger reads the content as big-endian two's complement, so {0x00, 0x80} gives 128
        // while {0x80} alone gives -128.
        return new BigInteger(data);
    }

    public static byte[] decodeSequence(ByteArrayInputStream in) throws IOException {
        if (DERTags.SEQUENCE_TAG != readTag(in)) {
            throw new IllegalStateException("This stream is not a sequence value.");
        }
        int length = readLength(in);
        byte[] data = new byte[length];
        in.read(data);
        // Returns only the body; callers wrap it in a new stream to decode the members in order.
        return data;
    }

    public static byte[] decodeSequenceOf(ByteArrayInputStream in) throws IOException {
        // SEQUENCE_OF_TAG and SEQUENCE_TAG are both 48, so this accepts exactly what
        // decodeSequence accepts.
        if (DERTags.SEQUENCE_OF_TAG != readTag(in)) {
            throw new IllegalStateException("This stream is not a sequence of value.");
        }
        int length = readLength(in);
        byte[] data = new byte[length];
        in.read(data);
        return data;
    }

    public static byte[] decodeOID(ByteArrayInputStream in) throws IOException {
        if (DERTags.OID_TAG != readTag(in)) {
            throw new IllegalStateException("This stream is not a OID value.");
        }
        int length = readLength(in);
        byte[] data = new byte[length];
        in.read(data);
        return data;
    }

    public static String decodeOIDToString(ByteArrayInputStream in) throws IOException {
        byte[] data = decodeOID(in);
        return OIDResolver.transform(data);
    }

    /**
     * The tag and length are read before dispatch. The boolean branch reads its single octet
     * without using the length, and NULL returns null without reading any content. An unknown tag
     * throws after its tag and length have been consumed. DigestInfoDecoder uses this method to
     * skip algorithm parameters.
     */
    public static Object decodeChoice(ByteArrayInputStream in) throws IOException {
        Object o;
        int tag = readTag(in);
        int l = readLength(in);
        byte[] data;
        switch( tag ) {
            case DERTags.BOOLEAN_TAG:
                o = new Boolean(1 == readTag(in));
                break;
            case DERTags.OCTET_STRING_TAG:
            case DERTags.SEQUENCE_TAG:
                data = new byte[l];
                in.read(data);
                o = data;
                break;
            case DERTags.INTEGER_TAG:
                data = new byte[l];
                in.read(data);
                o = NumberUtil.toNumber(data);
                break;
            case DERTags.OID_TAG:
                data = new byte[l];
                in.read(data);
                o = OIDResolver.transform(data);
                break;
            case DERTags.UTF_8_STRING_TAG:
                data = new byte[l];
                in.read(data);
                o = new String(data,"UTF-8");
                break;
            case DERTags.NULL_TAG:
                o = null;
                break;
            default:
                throw new IllegalStateException("This tag is not recognizable for this choice.");
        }
        return o;
    }

    public static int readLength(ByteArrayInputStream in) throws IOException {
        int i = readTag(in);
        if (i < 0) {
            throw new IllegalStateException("Unexpected end of stream while reading length.");
        }
        // With bit 8 set, the octet starts the long form: its low four bits count the length
        // octets that follow. So 0x82 means two octets, which NumberUtil.toInt converts to the
        // length. Otherwise the octet itself is the length, from 0 to 127.
        if ((i & 0x80) != 0) {
            // long form: low bits give the number of length octets
            int numberOfBytes = i & 0xf;
            if (numberOfBytes > in.available()) {
                throw new IllegalStateException("Length octets exceed the available data.");
            }
            byte[] data = new byte[numberOfBytes];
            in.read(data);
            i = NumberUtil.toInt(data);
        }
        // Rejects negative results and lengths longer than what remains in the stream. This lets
        // callers allocate byte[length] and fill it with a single read.
        if (i < 0 || i > in.available()) {
            throw new IllegalStateException("Invalid length: " + i + ", available: " + in.available());
        }
        return i;
    }

    /**
     * Gets the length of the element stored in the given input stream and asserts that its is equal to the given
     * value.
     */
    public static int readLength(ByteArrayInputStream in, int expectedLength) throws IOException {
        // The length octets are consumed even when the check fails.
        int actualLength = readLength(in);
        if (actualLength != expectedLength) {
            throw new IllegalStateException("Wrong length, expected: " + expectedLength + ", actual: " + actualLength);
        }
        return actualLength;
    }
}
