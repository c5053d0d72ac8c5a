package br.com.jalvalor.icpm.messages.base.types;

/**
 * Common view for message fields whose value is a byte array.
 */
public interface BinaryType {
	
	/**
	 * Devolve o byte[] que possui o valor correspondente.
	 */
	public byte[] getValue();
}
