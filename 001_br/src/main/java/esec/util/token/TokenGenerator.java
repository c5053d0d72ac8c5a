/*
 * Contract for creating and checking check-digit tokens, and for converting them between int,
 * digit string and separator-masked text.
 */
package esec.util.token;

/**
 * Generates and manipulate tokens
 * 
 *
 */
public interface TokenGenerator {

	public int generate();

	public boolean verify(int token);

	public boolean verify(String tokenString);

	public String mask(String inputText);

	public String unmask(String maskedToken);
	
	public int toInt(String tokenStr);
	
	public String toString(int tokenInt);

}
