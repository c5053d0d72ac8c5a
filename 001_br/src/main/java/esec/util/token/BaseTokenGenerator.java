package esec.util.token;

import java.math.BigInteger;
import java.security.SecureRandom;

import esec.util.Strings;

import java.util.Random;

/**
 * Base class for token generators that insert '.' separators.
 * 
 */
public abstract class BaseTokenGenerator implements TokenGenerator {
	protected static final char SEPARATOR_CHAR = '.';
	protected static final int SEPARATOR_POSITION = 3;
	protected static final int LONG_SEPARATOR_POSITION_1 = 3;
	protected static final int LONG_SEPARATOR_POSITION_2 = 7;

	protected static final int VERIFICATION_DIGITS_LENGTH = 2;
	/**
	 * 10^2 = 100: the verification digits occupy the last two decimal places of a token.
	 */
	private static final int VERIFICATION_DIGITS_UPPER_BOUND = BigInteger.TEN.pow(VERIFICATION_DIGITS_LENGTH).intValue();
	protected static SecureRandom defaultRandom = new SecureRandom();
	private static int defaultRandomUsedCount = 0;

	/*
	 * Reseeds the shared random with the given seed, or replaces it with a
	 * fresh instance once it has been used too many times.
	 */
	private SecureRandom getDefaultRandom(long inSeed) {
		// After more seeded uses than the base bound, e.g. 10000 for four base digits, the shared
		// random is replaced and the count restarts.
		if (defaultRandomUsedCount > getBaseNumberUpperBound()) {
			defaultRandom = new SecureRandom();
			defaultRandomUsedCount = 0;
		} else {
			defaultRandom.setSeed(Long.toString(inSeed).getBytes());
			defaultRandomUsedCount++;
		}
		return defaultRandom;
	}

	/**
	 * Generate a random Token value
	 *
	 * @return a Random token without the '.' separator
	 */
	@Override
	public int generate() {
		// Uses the shared random directly, without reseeding or counting the use.
		return generate(defaultRandom);
	}

	/**
	 * Generate a random Token value from a given seed
	 *
	 * @return a Random token without the '.' separator
	 */
	public int generate(long inSeed) {
		return generate(getDefaultRandom(inSeed));
	}

	/**
	 * Generate a random Token value from a given random object
	 *
	 * @return a Random token without the '.' separator
	 */
	public int generate(Random random) {
		// Gerar um numero naleatorio de base
		int baseNumber = random.nextInt(getBaseNumberUpperBound());

		int verificationDigits = generateVerificationDigits(baseNumber);

		// The base lies in 0..bound-1, so the token always fits the digit count; base 1234 with
		// check 30 gives 123430.
		return (baseNumber * VERIFICATION_DIGITS_UPPER_BOUND) + verificationDigits;
	}

	/**
	 * Checks if a given token has the right format for verification and
	 * verifies the token digits
	 *
	 * @return if the token's verification digits match its base number
	 */
	@Override
	public boolean verify(int token) {
		// Division and remainder by 100 split the token back, e.g. 123430 into base 1234 and
		// digits 30.
		int baseNumber = token / VERIFICATION_DIGITS_UPPER_BOUND;
		int expectedVerificationDigits = generateVerificationDigits(baseNumber);

		int actualVerificationDigits = token % VERIFICATION_DIGITS_UPPER_BOUND;
		return actualVerificationDigits == expectedVerificationDigits;
	}

	/**
	 * Checks if a given token has the right format for verification and
	 * verifies the token digits
	 *
	 * @param token
	 * @return if the token's verification digits match its base number
	 */
	@Override
	public boolean verify(String token) {
		boolean z = false;
		try {
			// Separators and other non-digits are dropped first, so "123.430" and "123430" both
			// verify; unparseable text returns false.
			z = verify(toInt(token));
		} catch (NumberFormatException e) {
		}
		return z;
	}

	/**
	 * Compute the verification digits for the given token number
	 *
	 * @param baseNumber
	 *            token number
	 * @return the two verification digits
	 */
	private int generateVerificationDigits(int baseNumber) {

		// Separar cada um dos digitos do numero base
		int d = getBaseNumberUpperBound();
		// d steps down from the bound by tens, so digits are taken from the most significant,
		// weighted 1, 2, 3 and so on.
		int r = baseNumber;
		int q;
		int qsum = 0;
		for (int i = 0; i < getBaseNumberLength(); i++) {
			d /= 10;
			q = r / d; // evita usar array
			// Base 1234 sums 1*1 + 2*2 + 3*3 + 4*4 = 30; seven-digit base 1234567 sums 140, kept
			// as 40.
			qsum += q * (i + 1); // Numero multiplo
			r %= d;
		}

		// como foi feita a soma dos (numero vezes multiplicador) deve-se tirar a
		// mascara
		return qsum % VERIFICATION_DIGITS_UPPER_BOUND;
	}

	/**
	 * Mask a token by inserting a '.' separator after every three digits
	 *
	 * @param inputText
	 *            the token value
	 * @return the masked token
	 */
	@Override
	public String mask(String inputText) {
		// Stripping non-digits first means masking an already masked token does not add separators
		// twice.
		String maskedResult = extractDigits(inputText);

		int totalLength = getBaseNumberLength() + VERIFICATION_DIGITS_LENGTH;
		int numberOfSeparatorChars = totalLength / SEPARATOR_POSITION - 1;

		for (int i = 1; i <= numberOfSeparatorChars; i++) {
			// The (i - 1) accounts for separators already inserted: nine digits get '.' at 3 and
			// then 7, giving "123.456.789".
			maskedResult = insertChar(SEPARATOR_CHAR, i * SEPARATOR_POSITION + (i - 1), maskedResult);
		}

		return maskedResult;
	}

	/**
	 * Unmask a masked token
	 *
	 * @param maskedToken
	 * @return the original token
	 */
	@Override
	public String unmask(String maskedToken) {
		return extractDigits(maskedToken);
	}

	/**
	 * Convert a masked token to its integer equivalent
	 *
	 * @param tokenStr
	 *            the masked token value
	 * @return the int representation of the token number
	 */
	@Override
	public int toInt(String tokenStr) {
		// Long tokens reach at most 999999999, which fits in an int; longer digit strings throw
		// NumberFormatException.
		return Integer.parseInt(unmask(tokenStr), 10);
	}

	/**
	 * Convert a token integer to a masked string
	 *
	 * @param tokenInt
	 * @return the masked toke value
	 */
	@Override
	public String toString(int tokenInt) {
		// Padding with '0' to six or nine digits keeps leading zeros: base 5 has check 20, so 520
		// becomes "000.520".
		return mask(Strings.leftPad(String.valueOf(tokenInt), getBaseNumberLength() + VERIFICATION_DIGITS_LENGTH, '0'));
	}

	/**
	 * Keep only the decimal digits of the given text
	 *
	 * @param text
	 * @return the digits of the text
	 */
	private String extractDigits(String text) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ('0' <= c && c <= '9') {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}

	/**
	 * Check whether the given position in an String has a given char
	 *
	 * @param charr
	 * @param pos
	 * @param text
	 * @return if the char is in the given position
	 */
	protected boolean checkPosition(char charr, int pos, String text) {
		// Throws if pos is past the end; callers check the length first.
		return text.charAt(pos) == charr;
	}

	/**
	 * Insert a char in a given position on an string
	 *
	 * @param charr
	 * @param pos
	 * @param text
	 * @return the modified String
	 */
	private String insertChar(char charr, int pos, String text) {
		// Positions at or past the end are skipped, so a separator never ends the string, e.g.
		// "123" stays "123".
		if (pos < text.length()) {
			StringBuffer buffer = new StringBuffer(text);
			buffer.insert(pos, charr);
			text = buffer.toString();
		}
		return text;
	}

	/**
	 * Get the exclusive upper bound of the base number (10 to the base number length)
	 *
	 * @return (int)
	 */
	private int getBaseNumberUpperBound() {
		// 10^4 = 10000 or 10^7 = 10000000, both well within int range.
		return BigInteger.TEN.pow(getBaseNumberLength()).intValue();
	}

	/**
	 * Get the token numerical base length
	 *
	 * @return (int)
	 */
	protected abstract int getBaseNumberLength();

	/**
	 * @param inputText
	 * @return if the text has the separators in the expected positions
	 */
	public abstract boolean isMasked(String inputText);

}
