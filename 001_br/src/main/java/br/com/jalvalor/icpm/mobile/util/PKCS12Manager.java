package br.com.jalvalor.icpm.mobile.util;

import br.com.jalvalor.icpm.mobile.exceptions.PKCS12Exception;
import br.com.jalvalor.icpm.mobile.signer.PublicKeyStoreEntry;

import java.util.Vector;

/**
 * PKCS12Manager
 */
public interface PKCS12Manager {

	/**
	 * Reads the PKCS#12 file containing the certicates.
	 * 
	 * @param pkcs12 is the content of the PKCS #12 file containing the public and private keys.
	 * @param password is the password that protects the PKCS #12 file.
	 * @throws PKCS12Exception if an error occurs to import certificates.
	 */
	void init(byte[] pkcs12, char[] password) throws PKCS12Exception;

	/**
	 * Gets the PublicKeyStoreEntry from specified alias.
	 * 
	 * @param alias PKCS #12 alias to be imported.
	 * @return a PublicKeyStoreEntry
	 * @throws PKCS12Exception if an error occurs to import certificates, or if a PublicKeyStoreEntry can't be implemented with the alias certificate.
	 * @category PKCS12 Management
	 */
	PublicKeyStoreEntry getPublicKeyStoreEntry(String alias) throws PKCS12Exception;

	/**
	 * Gets all the PublicKeyStoreEntry in the certicates chain.
	 * 
	 * @return a vector of PublicKeyStoreEntry
	 * @throws PKCS12Exception
	 * @category PKCS12 Management
	 */
	Vector getAllPublicKeyStoreEntry() throws PKCS12Exception;

	/**
	 * Retrieves the aliases which was extracted from the PKCS#12 file.
	 * 
	 * @return a vector with the aliases
	 * @category PKCS12 Information Read
	 */
	Vector getAliases();

	/**
	 * Cleans all private keys and reference to be used by the GC
	 * 
	 * @category PKCS12 Management
	 */
	void clean();

	/**
	 * Gets the alias PrivateKey encoded.
	 * 
	 * @param alias PKCS #12 alias to be imported.
	 * @return privateKey
	 * @throws PKCS12Exception if an error occurs to import certificates.
	 */
	byte[] getPrivateKeyEncoded(String alias) throws PKCS12Exception;

}
