package esec.util.encoders;

/**
 * Lower-case hexadecimal, handed on to Bouncy Castle.
 */
public final class Hex {

	private Hex() {
	}

	/**
	 * @return the encoding as ASCII bytes
	 */
	public static byte[] encode(byte[] data) {
		return org.bouncycastle.util.encoders.Hex.encode(data);
	}

	public static String encodeToString(byte[] data) {
		return org.bouncycastle.util.encoders.Hex.toHexString(data);
	}
}
