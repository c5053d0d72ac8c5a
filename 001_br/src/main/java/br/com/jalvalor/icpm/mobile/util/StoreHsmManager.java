package br.com.jalvalor.icpm.mobile.util;

import br.com.jalvalor.icpm.mobile.signer.PublicKeyStoreEntry;

import java.sql.SQLException;

/**
 * Provide a method to save reads an HSM.
 */
public interface StoreHsmManager {

	/**
	 * Save an HSM in the store as a device.
	 * 
	 * @param hsmEntry read from the HSM.
	 * @param userId for user's HSM.
	 * @throws SQLException in case the HSM couldn't be saved.
	 */
	void saveHsmCertificateAsDevice(PublicKeyStoreEntry hsmEntry, long userId) throws SQLException;
}
