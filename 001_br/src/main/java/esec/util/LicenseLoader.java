/*
 * Reads a terms text for the current language from the classpath and decodes it as UTF-8, trying
 * the default language when the first read yields nothing. init must run first, because getLicense
 * reads the language that init sets. The stream is read in rounds with a 500 ms sleep between
 * them.
 */
package esec.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class LicenseLoader {

	private final static String ENCODING = "UTF-8";
	private final static long DEFAULT_TIMEOUT = 30000L;
	private static final long TIME_IN_WATING = 500;

	//Initialization
	public static void init(String lang) throws Exception {
		Language.setLanguage(lang);
	}

	//Public methods
	public static String getLicense() throws IOException {
		String license = getLicense(Language.getLanguage());
		// The fallback runs only on an empty result and only when the current language differs
		// from the default, so the default file is read at most once.
		if( (license == null || license.length() == 0) && !Language.getLanguage().equals( Language.getDefaultLanguage() ) ) {
			license = getLicense( Language.getDefaultLanguage() );
		}
		return license;
	}
	

	/*
	 * Private methods
	 */
	private static String getLicense(String language) throws UnsupportedEncodingException, IOException {
		Class c = ResourceBundle.class;
		// For "en" this builds "/terms_en.txt" from the classpath root; a missing file gives a
		// null stream, which yields an empty string.
		String file = new StringBuffer("/terms_").append(language).append(".txt").toString();
	    InputStream inputStream = c.getResourceAsStream(file);
	    return new String(readInputstream(inputStream, DEFAULT_TIMEOUT), ENCODING);
	}

	private static byte[] readInputstream(InputStream input, long timeout) throws IOException {
		// 30000 / 500 allows at most 60 rounds in each loop below; a result of zero would remove
		// the limit.
		int max_times = (int)(timeout / TIME_IN_WATING);
		byte[] data = new byte[0];
		if (input != null) {
			SafeUtils.safeSleep(TIME_IN_WATING);
			int times = 0;
			while (input.available() > 0 && (max_times == 0 || times < max_times)) {
				byte[] content = new byte[input.available()];
				input.read(content);
				// A chunk that starts with a zero byte ends this phase, and that chunk is not
				// kept.
				if (content[0] == 0){
					break;
				}
				data = Arrays.concat(data, content);
				times++;
				SafeUtils.safeSleep(TIME_IN_WATING);
			}
			times = 0;
			while (true) {
				byte b = (byte) input.read();
				if (b < 0 || (max_times != 0 && times >= max_times)) {
					break;
				}
				int j = 0;
				byte[] tempData = new byte[255];
				do {
					tempData[j] = b;
					j++;
					if (j >= tempData.length){
						// flush the full buffer and keep filling it from the start
						data = Arrays.concat(data, tempData);
						j = 0;
					}
					b = (byte) input.read();
				} while (b >= 0);
				// Keeps only the bytes filled since the last flush of a full block.
				tempData = Arrays.copyOfRange(tempData, 0, j);
				data = Arrays.concat(data, tempData);
				times++;
				SafeUtils.safeSleep(TIME_IN_WATING);
			}
		}
		System.gc();
		return data;
	}

}
