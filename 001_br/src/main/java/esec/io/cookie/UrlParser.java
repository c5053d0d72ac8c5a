/*
 * Takes the host as the third '/'-separated piece of the URL and the path as the text after that
 * host.
 */
package esec.io.cookie;

import esec.util.Strings;

public class UrlParser {

	public static String getPath(String url) {
		String domain = getHost(url);
		int i = url.indexOf(domain) + domain.length();
		return url.substring(i);
	}

	public static String getHost(String url) {
		return (url == null ? null : Strings.split(url, '/')[2]);
	}

}
