package br.com.jalvalor.icpm.messages.base.types;

/**
 * Int-valued message field; Header uses it for the version and the type.
 */
public interface IntegralType {

	/**
	 * Devolve o int que possui o valor correspondente.
	 */
	public int getValue();
	
}
