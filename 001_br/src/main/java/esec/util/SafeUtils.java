/*
 * Static helpers that ignore sleep interruptions and close failures, reject null references, and
 * give null-tolerant defaults, equality and hash codes.
 */
package esec.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SafeUtils {

	public static void safeSleep(long millis) {
		// A zero or negative duration skips sleeping.
		if (millis > 0L) {
			try {
				// An interrupt ends the sleep early and is swallowed, and the thread's interrupt
				// flag stays cleared.
				Thread.sleep(millis);
			} catch (InterruptedException e) {
			}
		}
	}

	public static void safeClose(InputStream closeable) {
		try {
			// A null stream or a failing close is silently ignored.
			closeable.close();
		} catch (IOException | NullPointerException e) {
		}
	}

	public static void safeClose(OutputStream closeable) {
		try {
			closeable.close();
		} catch (IOException | NullPointerException e) {
		}
	}

	public static Object checkNotNull(Object reference) {
		return checkNotNull(reference, "The reference passed to checkNotNull was null");
	}

	public static Object checkNotNull(Object reference, String message) {
		if (reference == null) {
			throw new NullPointerException(message);
		}
		return reference;
	}

	public static final Object or(Object maybeNull, Object defaultValue) {
		return maybeNull == null ? defaultValue : maybeNull;
	}

	public static final String or(String maybeNull, String defaultValue) {
		return maybeNull == null ? defaultValue : maybeNull;
	}

	public static final boolean equals(Object a, Object b) {
		// Two nulls count as equal; otherwise the equals method of a decides.
		return a != null ? a.equals(b) : b == null;
	}

	public static final int hashCode(Object o) {
		return o == null ? 0 : o.hashCode();
	}
}
