package esec.io.cookie;

import java.util.Date;

/**
 * A cookie with a name and value, and optionally a domain, a path and an expiry date.
 */
public class BasicClientCookie implements Cookie {

	private final String name;
	private final String value;
	private String domain;
	private String path;

	public BasicClientCookie(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * A session cookie, as BaseCookiesStore makes them: it never expires.
	 */
	public boolean isExpired(Date date) {
		return false;
	}
}
