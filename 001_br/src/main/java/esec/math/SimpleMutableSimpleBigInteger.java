package esec.math;

import java.math.BigInteger;

/**
 * Non-negative integer that changes in place, for intermediate values; the arithmetic is handed
 * on to java.math.BigInteger.
 */
class SimpleMutableSimpleBigInteger {

    /**
     * The magnitude, never negative.
     */
    BigInteger value;

    /**
     * Number of 32-bit words the magnitude takes; 0 when it is zero.
     */
    int intLen;

    SimpleMutableSimpleBigInteger() {
        set(BigInteger.ZERO);
    }

    /**
     * val is read as an unsigned 32-bit value.
     */
    SimpleMutableSimpleBigInteger(int val) {
        set(BigInteger.valueOf(val & 0xFFFFFFFFL));
    }

    SimpleMutableSimpleBigInteger(SimpleMutableSimpleBigInteger val) {
        set(val.value);
    }

    void add(SimpleMutableSimpleBigInteger addend) {
        set(value.add(addend.value));
    }

    /**
     * Sets this to |this - b|.
     *
     * @return the sign of this - b before taking the magnitude: 1, 0 or -1
     */
    int subtract(SimpleMutableSimpleBigInteger b) {
        BigInteger difference = value.subtract(b.value);
        set(difference.abs());
        return difference.signum();
    }

    private void set(BigInteger magnitude) {
        this.value = magnitude;
        this.intLen = (magnitude.bitLength() + 31) >>> 5;
    }
}
