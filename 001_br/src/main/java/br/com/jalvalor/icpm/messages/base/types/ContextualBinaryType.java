package br.com.jalvalor.icpm.messages.base.types;

/**
 * A byte value paired with an int type tag, as used for Message authInfo.
 */
public interface ContextualBinaryType extends BinaryType {
	
	/**
	 * Devolve o int que possui o valor do tipo correspondente.
	 */
	public int getType();
	
}
