/*
 * Holds one process-wide language code, cut to two letters when set, plus a fixed default.
 */
package esec.util;

public class Language {

	private static final String DEFAULT_LANGUAGE = "pt";
	private static String language;

	public static String getLanguage() {
		return language;
	}

	public static void setLanguage(String language) {
		// Keeps only the first two characters, so "pt_BR" becomes "pt"; shorter strings throw.
		Language.language = language.substring(0, 2);
	}

	public static String getDefaultLanguage() {
		return DEFAULT_LANGUAGE;
	}
}
