package esec.io.cookie;

import java.util.Date;
import java.util.Vector;

/**
 * Keeps cookies in arrival order; a new cookie replaces one with the same name, domain and path.
 */
public class BasicCookieStore {

	private final Vector cookies = new Vector();

	public synchronized void addCookie(Cookie cookie) {
		if (cookie == null)
			return;
		for (int i = cookies.size() - 1; i >= 0; i--) {
			Cookie old = (Cookie) cookies.elementAt(i);
			if (same(old.getName(), cookie.getName()) && same(old.getDomain(), cookie.getDomain())
					&& same(old.getPath(), cookie.getPath()))
				cookies.removeElementAt(i);
		}
		cookies.addElement(cookie);
	}

	/**
	 * Removes the cookies expired at date.
	 */
	public synchronized void clearExpired(Date date) {
		for (int i = cookies.size() - 1; i >= 0; i--) {
			if (((Cookie) cookies.elementAt(i)).isExpired(date))
				cookies.removeElementAt(i);
		}
	}

	/**
	 * @return a copy of the stored cookies
	 */
	public synchronized Vector getCookies() {
		return (Vector) cookies.clone();
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
