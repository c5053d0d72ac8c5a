/*
 * Renders a throwable as text: its string form, then, when it implements EsecThrowable and has a
 * cause, "Caused by: " and the cause's text, recursing down the chain.
 */
package esec.lang;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * <p>Utility class for handling exceptions.</p>
 */
public class EsecExceptionUtils {

	/**
	 * <p>Gets the stack trace.</p>
	 *
	 * @param e <code>Throwable</code> to get stack trace for.
	 * @return A stack trace message.
	 */
	public static String getStackTrace(Throwable e) {
		String s;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			PrintStream writer = new PrintStream(out);
			if (e != null) {
				String messageTail = "";
				if (e.getMessage() != null) {
					messageTail = ": " + e.getMessage();
				}
				String exceptionToString = e.toString();
				// The message is appended only when toString does not already end with it, so
				// "java.io.IOException: x" stays as it is instead of gaining a second ": x".
				if (!exceptionToString.endsWith(messageTail)) {
					exceptionToString = exceptionToString + messageTail;
				}
				writer.println(exceptionToString);
				if ((e instanceof EsecThrowable) && (((EsecThrowable) e).getCause() != null)) {
					writer.print("Caused by: ");
					writer.print(getStackTrace(((EsecThrowable) e).getCause()));
				}
			}

			writer.flush();
			byte[] byteArray = out.toByteArray();

			// A null throwable writes nothing, which gives an empty string.
			if (byteArray == null || byteArray.length == 0)
				s = "";
			else
				s = new String(byteArray);
		} catch (Exception e1) {
			s = e1.toString() + ": " + e1.getMessage();
		}
		return s;
	}

}
