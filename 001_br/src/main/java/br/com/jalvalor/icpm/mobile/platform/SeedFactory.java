package br.com.jalvalor.icpm.mobile.platform;

/**
 * Fabrica para as seeds nos diversos dispositivos.
 */
public interface SeedFactory {
	
	/**
	 * Recupera a lista de bytes da seed.
	 * 
	 * @return Lista de bytes da seed.
	 */
	byte[] getBytes();

}
