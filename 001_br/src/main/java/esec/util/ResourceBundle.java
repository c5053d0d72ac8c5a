/*
 * Loads a messages properties file for the chosen language from the classpath and answers key
 * lookups, with optional numbered placeholders filled from parameters. init must be called before
 * get, because get reads the properties that init loads; calling init again replaces them.
 */
package esec.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResourceBundle {

	private static Properties properties;
	private final static String ENCODING = "UTF-8";


	//Initialization
	public static void init(String lang) throws Exception {
		init(lang, "");
	}

	public static void init(String lang, String folder) throws Exception {
		Language.setLanguage(lang);
		properties = new Properties();
		Class c = ResourceBundle.class;
		// With folder "/i18n" and language "en" the path is "/i18n/messages_en.properties"; the
		// one-argument init passes an empty folder, giving "/messages_en.properties".
		String file = new StringBuffer(folder).append("/messages_").append(Language.getLanguage()).append(".properties").toString();
	    InputStream inputStream = c.getResourceAsStream(file);
	    // Reading through a UTF-8 reader keeps non-Latin characters intact, which
	    // Properties.load(InputStream) would decode as ISO-8859-1.
	    InputStreamReader inputStreamReader = new InputStreamReader(inputStream, ENCODING);
	    try {
	    	properties.load(inputStreamReader);
	    } finally {
	    	inputStreamReader.close();
	    }
	}


	//Public methods
	public static String get(String key) {
		String result = properties.getProperty(key);
		if( result == null ){
			// A missing key comes back as "???key???", so the gap shows in the output instead of
			// failing.
			result = "???" + key + "???";
		}
		return result;
	}

	public static String get(String key, Object param) {
		return get(key, new Object[]{param});
	}

	public static String get(String key, Object[] params) {
		String property = get(key);
		// Each "{i}" placeholder is replaced by params[i] in one pass, so text inserted from a
		// parameter is not scanned again; a null parameter that is used throws.
		Matcher placeholder = Pattern.compile("\\{(\\d+)\\}").matcher(property);
		StringBuffer text = new StringBuffer();
		while (placeholder.find()) {
			int i = Integer.parseInt(placeholder.group(1));
			// An index beyond the array keeps the placeholder text: with params {"a"}, "{0}-{1}"
			// yields "a-{1}".
			placeholder.appendReplacement(text, i < params.length ? Matcher.quoteReplacement(params[i].toString()) : "$0");
		}
		placeholder.appendTail(text);
		return text.toString();
	}
}
