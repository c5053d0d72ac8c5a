package esec.util.token;

/**
 * Long tokens: seven base digits followed by two verification digits,
 * masked as 000.000.000.
 */
public class LongTokenGenerator extends BaseTokenGenerator{
	
	private static final int BASE_NUMBER_LENGTH = 7;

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
		// Up to three characters counts as masked; longer text needs '.' at index 3, and at index
		// 7 once longer than seven.
		boolean isMasked = true;
		if (inputText.length() > SEPARATOR_POSITION) {
			if (!checkPosition(SEPARATOR_CHAR, 3, inputText)) {
				isMasked = false;
			} else if (inputText.length() > LONG_SEPARATOR_POSITION_2) {
				isMasked = checkPosition(SEPARATOR_CHAR, 7, inputText);
			}
		} 

		return isMasked;
	}
}
