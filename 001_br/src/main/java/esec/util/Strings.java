package esec.util;

import java.util.regex.Pattern;

/**
 * String helpers. Replacement is literal, never a regular expression.
 */
public final class Strings {

	private Strings() {
	}

	/**
	 * A null array gives null.
	 */
	public static String fromCharArray(char[] chars) {
		return chars == null ? null : new String(chars);
	}

	/**
	 * Pads str on the left with c up to length characters; a longer str is returned as it is.
	 */
	public static String leftPad(String str, int length, char c) {
		StringBuffer buf = new StringBuffer();
		for (int i = str.length(); i < length; i++)
			buf.append(c);
		return buf.append(str).toString();
	}

	/**
	 * Replaces every occurrence of the literal target.
	 */
	public static String replace(String str, String target, String replacement) {
		return str.replace(target, replacement);
	}

	/**
	 * Same as replace: every occurrence of the literal target.
	 */
	public static String replaceAll(String str, String target, String replacement) {
		return replace(str, target, replacement);
	}

	/**
	 * Splits at each separator, keeping empty tokens, trailing ones included: "a;;b;" gives
	 * "a", "", "b", "".
	 */
	public static String[] split(String str, char separator) {
		return str.split(Pattern.quote(String.valueOf(separator)), -1);
	}
}
