package esec.lang;

import esec.util.Arrays;

/**
 * <p>The NumberUtil class is a utility class for performing number conversion.</p>
 */
public final class NumberUtil {
	/**
	 * <p>Converts a big-endian byte array into its numeric value: an <code>Integer</code> for at most 4 entries,
	 * a <code>Long</code> otherwise.</p>
	 *
	 * @param bytes the array to be converted
	 * 
	 * @return the specified array as a <code>Long</code> or <code>Integer</code> value
	 */
	public static Object toNumber(byte[] bytes) {
		// Four bytes or fewer give an Integer and more give a Long; e.g. {1, 0} gives Integer 256.
		return bytes.length <= 4 ? (Object)new Integer(toInt(bytes)) : new Long(toLong(bytes));
	}
	
	public static long toNumber(int[] digits) {
		long res = 0, m = 1;
		// Digits are most significant first and m grows tenfold per step: {1, 2, 3} gives 123.
		for (int i = digits.length - 1; i >= 0; i--, m *= 10)
			res += digits[i] * m;
		return res;
	}
	
	/**
	 * <p>Converts a big-endian byte array into the array's representative integer value.</p>
	 *
	 * @param bytes the array to be converted
	 * @return the specified array as an <code>int</code> value
	 */
	public static int toInt(byte[] bytes) {
		int i = 0;
		for (int j = 0; j < bytes.length; j++) {
			// Masking with 0xFF stops negative bytes from sign-extending: {0x12, 0x34} gives
			// 0x1234. Beyond four bytes, earlier bytes shift out.
			i = (i << 8) | (bytes[j] & 0xFF);
		}
		return i;
	}
	
	/**
	 * <p>Converts a big-endian byte array into the array's representative <code>long</code> value.</p>
	 *
	 * @param bytes the array to be converted
	 * @return the specified array as a <code>long</code> value
	 */
	public static long toLong(byte[] bytes) {
		long i = 0;
		for (int j = 0; j < bytes.length; j++) {
			// Same as toInt, but past eight bytes the earlier ones shift out.
			i = (i << 8) | (bytes[j] & 0xFF);
		}
		return i;
	}

	/**
	 * <p>Converts a big-endian byte array into the array's representative double value.</p>
	 *
	 * @param bytes the array to be converted
	 * @return the specified array as a double value
	 */
	public static double toDouble(byte[] bytes) {
		long i = 0;
		for (int j = 0; j < bytes.length; j++) {
			i = (i << 8) | (bytes[j] & 0xFF);
		}
		// Expects the eight-byte IEEE 754 pattern that toByteArray(double) produces.
		return Double.longBitsToDouble(i);
	}

	/**
	 * <p>Converts the passed in integer into a byte array.
	 * The order of the resulting array will be such that the higher order bits will be located in the first elements of the array.</p>
	 *
	 * @param val the integer value to be converted to bytes
	 * @return the specified value in the form of a byte array
	 */
	public static byte[] toByteArray(int val) {
		byte[] arr = new byte[4];
		arr[0] = getByte(val, 3);
		arr[1] = getByte(val, 2);
		arr[2] = getByte(val, 1);
		arr[3] = getByte(val, 0);
		return arr;
	}
	
	/**
	 * <p>Converts the passed in integer into a byte array without leading zero bytes.
	 * The order of the resulting array will be such that the higher order bits will be located in the first elements of the array.</p>
	 *
	 * @param val the integer value to be converted to bytes
	 * @return the specified value in the form of a byte array
	 */
	public static byte[] toMinimumByteArray(int val) {
		byte[] arr;
		// Zero yields one zero byte rather than an empty array.
		if (val == 0)
			arr = new byte[1];
		else {
			arr = new byte[0];
			boolean writtenFirstByte = false;
			for (int i = 3; i >= 0; i--) {
				byte byte1 = getByte(val, i);
				// Only leading zero bytes are skipped: 0x00012300 gives {0x01, 0x23, 0x00}.
				// Negative values always keep all four bytes.
				if (byte1 != 0 || writtenFirstByte) {
					writtenFirstByte = true;
					arr = Arrays.concat(arr, byte1);
				}
			}
		}
		
		return arr;
	}
	
	/**
	 * <p>Converts the passed in long into a byte array.
	 * The order of the resulting array will be such that the higher order bits will be located in the first elements of the array.</p>
	 *
	 * @param val the long value to be converted to bytes
	 * @return the specified value in the form of a byte array
	 */
	public static byte[] toByteArray(long val) {
		byte[] arr = new byte[8];
		arr[0] = getByte(val, 7);
		arr[1] = getByte(val, 6);
		arr[2] = getByte(val, 5);
		arr[3] = getByte(val, 4);
		arr[4] = getByte(val, 3);
		arr[5] = getByte(val, 2);
		arr[6] = getByte(val, 1);
		arr[7] = getByte(val, 0);
		return arr;
	}

	/**
	 * <p>Converts the passed in double into a byte array.
	 * The order of the resulting array will be such that the higher order bits will be located in the first elements of the array.</p>
	 *
	 * @param val the double value to be converted to bytes
	 * @return the specified value in the form of a byte array
	 */
	public static byte[] toByteArray(double val) {
		long l = Double.doubleToLongBits(val);
		return toByteArray(l);
	}
	
	/**
	 * <p>Converts an integer to an array of digits.</p>
	 *
	 * @param val <code>int</code> to convert
	 * @param length size of the resulting array
	 * @return An array of integers that represent each digit in the number.
	 */
	public static int[] toDigitsArray(int val, int length) {
		int[] digits = new int[length];
		for (int i = 0; i < digits.length; i++) {
			// Fills from the right, so (5, 3) gives {0, 0, 5} and (123, 2) gives {2, 3}, dropping
			// the high digit. A negative val gives negative digits.
			digits[length - i - 1] = val % 10;
			val /= 10;
		}
		return digits;
	}

	private static byte getByte(int value, int position) {
		// Shifts the wanted byte into the low eight bits; the cast keeps just those.
		return (byte) ((byte) (value >> (position * 8)) & 0xFF);
	}

	private static byte getByte(long value, int position) {
		return (byte) ((byte) (value >> (position * 8)) & 0xFF);
	}
	
	public static final int rotateRight(int bits) {
		// Rotates one bit right; bit 0 moves to bit 31, so 1 becomes 0x80000000.
		return (bits >>> 1) | (bits << 31);
	}
}
