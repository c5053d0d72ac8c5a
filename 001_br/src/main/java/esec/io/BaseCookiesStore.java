/*
 * Keeps cookies taken from Set-Cookie header values and builds the Cookie header text for a URL.
 * saveCookieReceived parses each header into a cookie whose domain defaults to the URL host and
 * adds it to the shared BasicCookieStore. getCookiesToSend first drops expired cookies, then joins
 * the name=value pairs of the cookies whose domain and path both fit the URL.
 */
package esec.io;

import esec.io.cookie.BasicClientCookie;
import esec.io.cookie.BasicCookieStore;
import esec.io.cookie.Cookie;
import esec.io.cookie.UrlParser;
import esec.util.Strings;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Vector;

public class BaseCookiesStore {

	BasicCookieStore store;

	public BaseCookiesStore() {
		store = new BasicCookieStore();
	}
	
	/**
	 * Each pair is followed by a semicolon, e.g. "a=1;b=2;", and the result is an empty string
	 * when no cookie fits.
	 */
	protected String getCookiesToSend(String url) {
		StringBuffer buf = new StringBuffer();
		store.clearExpired(Calendar.getInstance().getTime());
		Vector cookies = store.getCookies();
		Enumeration elements = cookies.elements();

		while (elements.hasMoreElements()) {
			Cookie cookie = (Cookie) elements.nextElement();
			if (isAcceptable(url, cookie))
				buf.append(cookie.getName() + "=" + cookie.getValue() + ";");
		}

		return buf.toString();
	}

	private boolean isAcceptable(String url, Cookie cookie) {

		String host = UrlParser.getHost(url);
		String path = UrlParser.getPath(url);

		return (cookie.getDomain() == null || domainMatches(host, cookie.getDomain())) && (cookie.getPath() == null || path.startsWith(cookie.getPath()));

	}

	private static boolean domainMatches(String host, String domain) {
		if (host == null || domain == null)
			return false;
		String h = host.toLowerCase();
		String d = domain.trim().toLowerCase();
		if (d.startsWith("."))
			d = d.substring(1);
		if (d.length() == 0)
			return false;
		return h.equals(d) || h.endsWith("." + d);
	}
	
	protected void saveCookieReceived(String url, String[] setCookies)
	{
		for (int i = 0; i < setCookies.length; i++)
			saveCookieReceived(url, setCookies[i]);
	}

	protected void saveCookieReceived(String url, String setCookie) {

		if (setCookie == null)
			return;

		String host = UrlParser.getHost(url);
		String urlPath = UrlParser.getPath(url);
		String[] data = Strings.split(setCookie, ';');

		// With no '=' the whole first part becomes the name and the value is empty.
		int eq = data[0].indexOf('=');
		String name = (eq < 0 ? data[0] : data[0].substring(0, eq)).trim();
		String value = eq < 0 ? "" : data[0].substring(eq + 1).trim();

		BasicClientCookie cookie = new BasicClientCookie(name, value);
		cookie.setDomain(host);

		for (int i = 1; i < data.length; i++) {
			String[] info = Strings.split(data[i].trim(), '=');
			if ("path".equalsIgnoreCase(info[0])) {
				cookie.setPath(info[1]);
			}
			else if ("domain".equalsIgnoreCase(info[0])) {
				// A domain attribute replaces the request host only when it covers that host;
				// otherwise the host set above is kept.
				if (domainMatches(host, info[1]))
					cookie.setDomain(info[1]);
			}
		}

		store.addCookie(cookie);
	}
}
