/*
 * Turns a double into text for Portuguese or English, chosen by the first two letters of a locale
 * string, and returns null for any other prefix. Both forms use Java's default double text with no
 * grouping; the Portuguese form only swaps the decimal point for a comma.
 */
package esec.text;

import esec.util.Strings;

public abstract class NumberFormat {
	
	public static final String LOCALE_PT = "pt";

	public static final String LOCALE_EN = "en";
	
	private static final String[] LOCALES = new String[] {LOCALE_PT, LOCALE_EN};

	public static class NumberFormat_pt extends NumberFormat {
		@Override
		public String format(double d) {
			StringBuffer buffer = new StringBuffer();
			// For 1234.5 this yields 1234,5; large values keep exponent form, so 1.0E7 becomes
			// 1,0E7.
			buffer.append(Strings.replace(String.valueOf(d), ".", ","));
			return buffer.toString();
		}
	}

	public static class NumberFormat_en extends NumberFormat {
		@Override
		public String format(double d) {
			StringBuffer buffer = new StringBuffer();
			buffer.append(String.valueOf(d));
			return buffer.toString();
		}
	}

	public static NumberFormat getInstance(String locale) {
		NumberFormat numberFormat = null;
		// Locale strings shorter than two characters throw StringIndexOutOfBoundsException, and
		// matching ignores case.
		String localePart = locale.substring(0, 2);
		if (LOCALE_PT.equalsIgnoreCase(localePart)) {
			numberFormat = new NumberFormat_pt();
		} else if (LOCALE_EN.equalsIgnoreCase(localePart)) {
			numberFormat = new NumberFormat_en();
		}
		return numberFormat;
	}
	
	public abstract String format(double d);
	
	public static String[] getLocales() {
		return LOCALES;
	}
}
