package br.com.jalvalor.icpm.messages.base.types.string;

import br.com.jalvalor.icpm.messages.base.exceptions.BaseStringException;
import br.com.jalvalor.icpm.messages.base.types.MessagePart;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import esec.math.SimpleBigInteger;
import esec.util.Arrays;

/**
 * 
 * Defines a base string
 * 
 */
public abstract class BaseString implements CompactString {

	/**
	 * 
	 * The index to be used to retrieve the 1st alphabet: 0-9, space, comma,
	 * dot, dash, parentheses, forward slash and double dot.
	 * 
	 */
	public static final int ALPHABET_1_INDEX = 0;

	/**
	 * 
	 * The index to be used to retrieve the 2nd alphabet: letters, digits,
	 * space and punctuation.
	 * 
	 */
	public static final int ALPHABET_2_INDEX = 1;

	/**
	 * 
	 * The index to be used to retrieve the 3rd alphabet: escape characters,
	 * letters, digits, space and punctuation.
	 * 
	 */
	public static final int ALPHABET_3_INDEX = 2;

	/**
	 * 
	 * Escape strings that are replaced by the special characters
	 * 
	 */
	private static String[] specialString = { "\\x", "\\c", "\\i", "\\0",
			"\\n", "\\r" };

	/**
	 * 
	 * Special characters used inside the alphabets for the escape strings
	 * 
	 */
	private static char[] specialCharacters = { '\u08C0', '\u08C1', '\u08C2',
			'\u08C3', '\u08C4', '\u08C5' };

	/**
	 * 
	 * 1st alphabet
	 * 
	 */
	private static final String ALPHABET_1 = specialCharacters[3]
			+ "0123456789 ,.-()/:";

	/**
	 * 
	 * 2nd alphabet
	 * 
	 */
	private static final String ALPHABET_2 = specialCharacters[3]
			+ "ABCDEFGHIJKLMNOPQRSTUVWXYZ ,.0123456789$%()*+-/:=!\"#&';<>?@[\\]^_{|}~"
			+ "abcdefghijklmnopqrstuvwxyz";

	/**
	 * 
	 * 3rd alphabet
	 * 
	 */
	private static final String ALPHABET_3 = ""
			+ specialCharacters[0]
			+ specialCharacters[1]
			+ specialCharacters[2]
			+ specialCharacters[3]
			+ specialCharacters[4]
			+ specialCharacters[5]
			+ "ABCDEFGHIJKLMNOPQRSTUVWXYZ ,.0123456789$%()*+-/:=!\"#&';<>?@[\\]^_{|}~"
			+ "abcdefghijklmnopqrstuvwxyz";

	/**
	 * 
	 * An array with all the supported alphabets.
	 * 
	 */
	private static final String[] ALPHABETS = { ALPHABET_1, ALPHABET_2,
			ALPHABET_3 };

	/**
	 * 
	 * Represents the value encoded as byte array.
	 * 
	 */
	public byte[] value;

	/**
	 * 
	 * Represents the USED BASE of the string
	 * 
	 */
	protected int base;

	/**
	 * 
	 * Defines the index of the alphabet from the ALPHABETS array.
	 * 
	 */
	protected int indexOfAlphabet;

	/**
	 * 
	 * Default Constructor
	 * 
	 * @param base
	 * @param indexOfAlphabet
	 */
	public BaseString(int base, int indexOfAlphabet) {
		// Only the alphabet index is checked here. base is later used as the length of an alphabet
		// prefix, so it must be from 1 to the alphabet size (19, 95 or 100 characters), or
		// substring fails on first use.
		super();
		if (indexOfAlphabet < 0 || indexOfAlphabet >= ALPHABETS.length) {
			throw new BaseStringException(ALPHABETS.length);
		}
		this.base = base;
		this.indexOfAlphabet = indexOfAlphabet;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see br.com.jalvalor.icpm.messages.base.types.MessagePart#encode(br.com.jalvalor.icpm.per.unaligned.UperOutputStream)
	 */
	@Override
	public void encode(UperOutputStream os) {
		os.writeOctetString(value);
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see br.com.jalvalor.icpm.messages.base.types.MessagePart#decode(br.com.jalvalor.icpm.per.unaligned.UperInputStream)
	 */
	@Override
	public MessagePart decode(UperInputStream is) {
		this.value = is.readOctetString();
		return this;
	}

	/**
	 * 
	 * Sets the string to be encoded
	 * 
	 * @param str
	 *            String to be encoded
	 */
	public void setString(String str) {
		// The text is read as a bijective base-N number: digits run from 1 to N and there is no
		// zero digit. Leading first-alphabet characters therefore still change the value, and the
		// text survives the round trip exactly.
		SimpleBigInteger bi = parseSimpleBigInteger(str, this.base);
		this.value = bi.toByteArray();
	}

	/**
	 * 
	 * Gets the decoded bytes transformed into a String.
	 * 
	 * @return Decoded string
	 */
	@Override
	public String getString() {
		// This depends on the SimpleBigInteger constructor reading back the bytes that setString
		// wrote.
		return parseString(new SimpleBigInteger(this.value), this.base);
	}

	/**
	 * 
	 * Parses the given string into an unbounded integer
	 * 
	 * @param s
	 *            Input string to be parsed
	 * @param radix
	 *            Radix parameter
	 * @return BigInteger that represents the input string
	 * @throws NumberFormatException
	 *             If exception occurs
	 */
	private SimpleBigInteger parseSimpleBigInteger(String s, int radix)
			throws NumberFormatException {
		// Escapes are replaced before the empty check, so an input of just "\\n" is one digit.
		// Null or empty input raises NumberFormatException.
		s = filterSpecialStrings(s);
		if (s == null || s.length() == 0) {
			throw new NumberFormatException("null");
		}
		SimpleBigInteger i = SimpleBigInteger.ZERO;
		int i1 = 0;
		int i2 = s.length();

		SimpleBigInteger digit;

		// The sum is built as a negative number and negated at the end. For example, "12" in base
		// 11 gives digits 3 and 4, so 3*11+4 = 37.
		if (i1 < i2) {
			char firstChar = s.charAt(i1++);
			digit = digit(firstChar, radix);
			i = i.subtract(digit);
		}
		while (i1 < i2) {

			char curChar = s.charAt(i1++);
			digit = digit(curChar, radix);

			i = i.multiply(SimpleBigInteger.valueOf(radix)).subtract(digit);

		}
		return i.negate();
	}

	/**
	 * 
	 * Parses the given integer into a string
	 * 
	 * @param value
	 *            BigInteger value to be parsed.
	 * @param radix
	 *            Radix parameter (BASE)
	 * 
	 * @return String representation of value
	 */
	private String parseString(SimpleBigInteger value, int radix) {

		StringBuffer sb = new StringBuffer();

		// Only the first radix characters are digits, and the character at position k stands for
		// digit k+1.
		String alphabet = getAlphabet().substring(0, radix);

		SimpleBigInteger simpleBigIntegerRadix = SimpleBigInteger
				.valueOf(radix);

		// A value below radix is a single digit. The value must be at least 1 here, which any
		// string from setString gives.
		if (value.compareTo(simpleBigIntegerRadix) == -1) {
			char c = alphabet.charAt(value.intValue() - 1);
			char[] s2 = { c };
			return filterSpecialCharacters(new String(s2));

		} else {

			do {

				SimpleBigInteger[] rem = value
						.divideAndRemainder(simpleBigIntegerRadix);

				value = rem[0];

				int b = rem[1].intValue();

				// A remainder of 0 means digit radix (the last character), borrowed from the
				// quotient. For example, 22 in base 11 emits '9' and the quotient 2 becomes 1. The
				// next step emits the first character, giving "\\0" then "9", and 1*11+11 = 22.
				if (b == 0) {

					sb.append(alphabet.charAt(radix - 1));

					value = value.subtract(SimpleBigInteger.ONE);

					if (value.compareTo(SimpleBigInteger.ZERO) == 0) {
						break;
					}

				} else {

					sb.append(alphabet.charAt(b - 1));

					if (value.compareTo(SimpleBigInteger.ZERO) <= 0) {
						break;
					}

					// A quotient below radix is the leading digit, so it is emitted directly.
					if (value.compareTo(simpleBigIntegerRadix) < 0) {
						sb.append(alphabet.charAt(value.intValue() - 1));
						break;
					}

				}

			} while (true);

			// Digits were produced least significant first.
			String resultStr = sb.reverse().toString();

			resultStr = filterSpecialCharacters(resultStr);

			return resultStr;
		}

	}

	/**
	 * 
	 * Replaces the escape strings for their equivalent special characters
	 * 
	 * @param str
	 *            String to be filtered
	 * @return Filtered string
	 */
	private static String filterSpecialStrings(String str) {

		// Each two-character escape becomes one alphabet character, so it counts as a single
		// digit. specialString[i] pairs with specialCharacters[i].
		for (int i = 0; i < specialString.length; i++) {
			str = esec.util.Strings.replaceAll(str, specialString[i],
					String.valueOf(specialCharacters[i]));
		}
		return str;

	}

	/**
	 * 
	 * Replaces the special characters for their equivalent escape strings
	 * 
	 * @param str
	 *            String to be filtered
	 * @return Filtered string
	 * 
	 */
	private static String filterSpecialCharacters(String str) {

		// This is the reverse mapping, so decoded strings and error messages show the escapes
		// rather than the internal characters.
		for (int i = 0; i < specialCharacters.length; i++) {
			str = esec.util.Strings.replaceAll(str,
					String.valueOf(specialCharacters[i]), specialString[i]);
		}

		return str;

	}

	/**
	 * 
	 * Maps the given character to its index + 1 inside the alphabet with base
	 * size.
	 * 
	 * @param ch
	 *            Character to be index
	 * @param base
	 *            Radix containing the alphabet size
	 * @return Index of character in alphabet plus one
	 */
	private SimpleBigInteger digit(char ch, int base) {
		// The lookup is case-sensitive. A character beyond the base prefix is rejected even if the
		// full alphabet contains it.
		int i = getAlphabet().substring(0, base).indexOf(ch);
		if (i == -1) {
			throw new BaseStringException(ch,
					filterSpecialCharacters(getAlphabet().substring(0, base)));
		}
		return SimpleBigInteger.valueOf(i + 1);
	}

	/**
	 * 
	 * The alphabet in use
	 * 
	 * @return Alphabet string
	 */
	public String getAlphabet() {
		return ALPHABETS[this.indexOfAlphabet];
	}

	/**
	 * 
	 * Checks the first possible supported alphabet to map a string into one of
	 * the available.
	 * 
	 * @param str
	 *            A string to be evaluated
	 * 
	 * @return The index of the first alphabet supported.
	 * 
	 * @see #ALPHABETS
	 */
	public static int getAlphabetIndex(String str) {

		str = filterSpecialStrings(str);

		int ret = -1;

		// Alphabets are tried in order, so the smallest one that holds every character wins. The
		// result is -1 if none does, and 0 for an empty string.
		loop: for (int i = 0; i < ALPHABETS.length; i++) {

			String alphabet = ALPHABETS[i];
			for (int z = 0; z < str.length(); z++) {
				if (alphabet.indexOf(str.charAt(z)) == -1) {
					continue loop;
				}
			}
			ret = i;
			break loop;
		}

		return ret;

	}

	/**
	 * 
	 * Finds the minimum permitted base for the specified input string.
	 * 
	 * @param str
	 *            Input String
	 * @return Permited base value
	 */
	public static int getMinBase(String str) {
		int alphabetIndex = getAlphabetIndex(str);
		return getMinBase(str, alphabetIndex);

	}

	/**
	 * 
	 * Finds the minimum permitted base for the specified input string with a
	 * given alphabet index (from ALHPABETS)
	 * 
	 * @param str
	 *            Input String
	 * @param alphabetIndex
	 *            Index of alphabet in {@link #ALPHABETS} array
	 * @return Permited base value
	 */
	public static int getMinBase(String str, int alphabetIndex) {

		int ret = -1;

		str = filterSpecialStrings(str);

		// The result is the highest position plus one. For example, "12" in alphabet 0 has
		// positions 2 and 3, so the result is 4. An empty string gives 1. The result is -1 if the
		// index is -1 or any character is missing.
		if (alphabetIndex != -1) {
			int maxInteger = 0;
			String alphabet = ALPHABETS[alphabetIndex];
			for (int z = 0; z < str.length(); z++) {
				int pos = alphabet.indexOf(str.charAt(z));
				if (pos == -1) {
					return ret;
				}
				if (pos > maxInteger) {
					maxInteger = pos;
				}

			}
			ret = maxInteger + 1;
		}

		return ret;

	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return this.toString(0);
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see br.com.jalvalor.icpm.messages.base.types.TextualType#toString(int)
	 */
	@Override
	public String toString(int level) {
		return getString();
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only the bytes are hashed. equals also requires the same class, and base is never
		// compared.
		result = prime * result + Arrays.hashCode(value);
		return result;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		BaseString other = (BaseString) obj;
		if (!Arrays.equals(value, other.value))
			return false;
		return true;
	}

}
