package esec.util;

/**
 * Array helpers; null arrays are accepted where noted. The work is handed on to java.util.Arrays.
 */
public final class Arrays {

	private Arrays() {
	}

	/**
	 * A null array counts as empty.
	 */
	public static byte[] concat(byte[] a, byte b) {
		return concat(a, new byte[] { b });
	}

	/**
	 * Null arrays count as empty.
	 */
	public static byte[] concat(byte[] a, byte[] b) {
		if (a == null)
			a = new byte[0];
		if (b == null)
			b = new byte[0];
		byte[] result = java.util.Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}

	/**
	 * Null arrays count as empty.
	 */
	public static char[] concat(char[] a, char[] b) {
		if (a == null)
			a = new char[0];
		if (b == null)
			b = new char[0];
		char[] result = java.util.Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}

	/**
	 * Truncates or pads with zeros to the new length.
	 */
	public static byte[] copyOf(byte[] original, int newLength) {
		return java.util.Arrays.copyOf(original, newLength);
	}

	public static byte[] copyOfRange(byte[] original, int from, int to) {
		return java.util.Arrays.copyOfRange(original, from, to);
	}

	/**
	 * A null array is left as it is.
	 */
	public static void fill(byte[] a, byte value) {
		if (a != null)
			java.util.Arrays.fill(a, value);
	}

	/**
	 * A null array is left as it is.
	 */
	public static void fill(char[] a, char value) {
		if (a != null)
			java.util.Arrays.fill(a, value);
	}

	/**
	 * @return the first index of value in a, or -1 if absent or a is null
	 */
	public static int indexOf(int[] a, int value) {
		if (a != null) {
			for (int i = 0; i < a.length; i++) {
				if (a[i] == value)
					return i;
			}
		}
		return -1;
	}

	public static boolean isEmpty(Object[] a) {
		return a == null || a.length == 0;
	}

	public static boolean isEmpty(byte[] a) {
		return a == null || a.length == 0;
	}

	public static boolean isEmpty(int[] a) {
		return a == null || a.length == 0;
	}

	public static boolean equals(byte[] a, byte[] b) {
		return java.util.Arrays.equals(a, b);
	}

	public static boolean equals(char[] a, char[] b) {
		return java.util.Arrays.equals(a, b);
	}

	public static boolean equals(int[] a, int[] b) {
		return java.util.Arrays.equals(a, b);
	}

	public static int hashCode(byte[] a) {
		return java.util.Arrays.hashCode(a);
	}

	public static int hashCode(int[] a) {
		return java.util.Arrays.hashCode(a);
	}

	public static String toString(byte[] a) {
		return java.util.Arrays.toString(a);
	}

	public static String toString(int[] a) {
		return java.util.Arrays.toString(a);
	}
}
