package esec.io.cookie;

import java.util.Date;

/**
 * An HTTP cookie as the server set it.
 */
public interface Cookie {

	String getName();

	String getValue();

	/**
	 * @return the domain, or null to match any host
	 */
	String getDomain();

	/**
	 * @return the path prefix, or null to match any path
	 */
	String getPath();

	/**
	 * @return true when the cookie has an expiry date before date
	 */
	boolean isExpired(Date date);
}
