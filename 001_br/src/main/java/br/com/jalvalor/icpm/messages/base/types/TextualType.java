package br.com.jalvalor.icpm.messages.base.types;

/**
 * String-valued message field, the textual counterpart of IntegralType and BinaryType.
 */
public interface TextualType {
	
	/**
	 * Devolve o String que possui o valor correspondente.
	 */
	public String getValue();
}
