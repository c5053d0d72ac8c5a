package esec.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL form encoding (application/x-www-form-urlencoded) in UTF-8.
 */
public final class UrlCodec {

	private UrlCodec() {
	}

	/**
	 * A null value gives an empty string.
	 */
	public static String urlEncode(String value) {
		if (value == null)
			return "";
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
