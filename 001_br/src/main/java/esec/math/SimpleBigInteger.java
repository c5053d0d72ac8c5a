package esec.math;

import java.math.BigInteger;

/**
 * Immutable signed integer of any size, handed on to java.math.BigInteger. Its byte form is
 * BigInteger's two's complement, big-endian, in the fewest bytes.
 */
public class SimpleBigInteger {

    public static final SimpleBigInteger ZERO = new SimpleBigInteger(BigInteger.ZERO);
    public static final SimpleBigInteger ONE = new SimpleBigInteger(BigInteger.ONE);

    private final BigInteger value;

    private SimpleBigInteger(BigInteger value) {
        this.value = value;
    }

    /**
     * Reads a two's complement big-endian value, as toByteArray writes it.
     */
    public SimpleBigInteger(byte[] val) {
        this(new BigInteger(val));
    }

    /**
     * The magnitude held by val with the given sign; a negative sign makes the value negative.
     */
    SimpleBigInteger(SimpleMutableSimpleBigInteger val, int sign) {
        this(sign < 0 ? val.value.negate() : val.value);
    }

    public static SimpleBigInteger valueOf(long val) {
        return new SimpleBigInteger(BigInteger.valueOf(val));
    }

    /**
     * Identical to java.math.BigInteger.toByteArray, since these bytes go on the wire.
     */
    public byte[] toByteArray() {
        return value.toByteArray();
    }

    public SimpleBigInteger subtract(SimpleBigInteger val) {
        return new SimpleBigInteger(value.subtract(val.value));
    }

    public SimpleBigInteger multiply(SimpleBigInteger val) {
        return new SimpleBigInteger(value.multiply(val.value));
    }

    public SimpleBigInteger negate() {
        return new SimpleBigInteger(value.negate());
    }

    /**
     * @return the quotient, rounded toward zero, then the remainder
     */
    public SimpleBigInteger[] divideAndRemainder(SimpleBigInteger val) {
        BigInteger[] qr = value.divideAndRemainder(val.value);
        return new SimpleBigInteger[] { new SimpleBigInteger(qr[0]), new SimpleBigInteger(qr[1]) };
    }

    /**
     * The low 32 bits, as java.math.BigInteger.intValue gives them.
     */
    public int intValue() {
        return value.intValue();
    }

    /**
     * @return exactly -1, 0 or 1 as this is less than, equal to or greater than val
     */
    public int compareTo(SimpleBigInteger val) {
        return Integer.signum(value.compareTo(val.value));
    }

    /**
     * Decimal, with a leading minus sign when negative.
     */
    public String toString() {
        return value.toString();
    }
}
