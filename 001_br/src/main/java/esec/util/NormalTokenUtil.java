/*
 * Gives static access to one shared NormalTokenGenerator, so callers can generate, verify, mask
 * and convert short tokens without creating a generator. Every method passes its arguments
 * straight through and returns the generator's result.
 */
package esec.util;

import esec.util.token.NormalTokenGenerator;
import esec.util.token.TokenGenerator;

public class NormalTokenUtil {
	private static TokenGenerator tokenGenerator = new NormalTokenGenerator();

	public static int generate() {
		return tokenGenerator.generate();
	}

	public static boolean verify(int token) {
		return tokenGenerator.verify(token);
	}

	public static boolean verify(String token) {
		return tokenGenerator.verify(token);
	}

	public static String mask(String inputText) {
		return tokenGenerator.mask(inputText);
	}

	public static int toInt(String tokenStr) {
		return tokenGenerator.toInt(tokenStr);
	}

	public static String toString(int tokenInt) {
		return tokenGenerator.toString(tokenInt);
	}
}
