package esec.util;

/**
 * Boolean Utilitary Class for parsing booleans.
 */
public class BooleanUtils {

	public static final String FALSE_STRING = "false";
	public static final String TRUE_STRING = "true";


	/**
	 * Parses a string and convert it to a boolean using case-insensitive.
	 * @param value
	 * @return
	 * 		<code>true</code> if the value is <code>"true"</code> (case-insensitive);
	 * 		<code>false</code> otherwise
	 */
	public static final boolean parseBoolean(String value) {
		// Calling equalsIgnoreCase on the constant makes a null value return false instead of
		// throwing.
		return TRUE_STRING.equalsIgnoreCase(value);
	}

	/**
	 * Returns TRUE or FALSE based on the given parameter
	 * @param value
	 * @return
	 * 		<code>true</code> if the parameter is true; <code>false</code> otherwise
	 */
	public static final Boolean valueOf(boolean value) {
		// Returns the shared Boolean constants, so no new Boolean instance is created per call.
		return (value) ? Boolean.TRUE : Boolean.FALSE;
	}

	/**
	 * Parses a string and convert it to a boolean using case-insensitive.
	 * @param value
	 * @return
	 * 		<code>true</code> if the value is <code>"true"</code> (case-insensitive);
	 * 		<code>false</code> otherwise
	 */
	public static final Boolean valueOf(String value) {
		return valueOf(parseBoolean(value));
	}
}
