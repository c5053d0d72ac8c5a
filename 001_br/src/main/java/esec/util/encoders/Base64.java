package esec.util.encoders;

/**
 * Base64 with the standard alphabet and padding, handed on to Bouncy Castle.
 */
public final class Base64 {

	private Base64() {
	}

	/**
	 * @return the encoding as ASCII bytes
	 */
	public static byte[] encode(byte[] data) {
		return org.bouncycastle.util.encoders.Base64.encode(data);
	}

	public static String encodeToString(byte[] data) {
		return org.bouncycastle.util.encoders.Base64.toBase64String(data);
	}

	/**
	 * Whitespace in data is skipped.
	 */
	public static byte[] decode(String data) {
		return org.bouncycastle.util.encoders.Base64.decode(data);
	}
}
