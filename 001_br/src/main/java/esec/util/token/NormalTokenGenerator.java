/*
 * Normal tokens: four base digits followed by two verification digits, masked as 000.000.
 */
package esec.util.token;

public class NormalTokenGenerator extends BaseTokenGenerator {
	
	private static final int BASE_NUMBER_LENGTH = 4;

	/**
	 * Get the token numerical base length
	 *
	 * @return (int)
	 */
	@Override
	protected int getBaseNumberLength() {
		return BASE_NUMBER_LENGTH;
	}

	@Override
	public boolean isMasked(String inputText) {
		// Strings of up to three characters count as masked; longer ones need a '.' at index 3.
		return inputText.length() <= SEPARATOR_POSITION || checkPosition(SEPARATOR_CHAR, 3, inputText);
	}
}
