package br.com.jalvalor.icpm.mobile.interfaces;

import br.com.jalvalor.icpm.common.DataTypes;
import br.com.jalvalor.icpm.crypto.Hash;
import br.com.jalvalor.icpm.messages.entities.body.basic.ConfirmRegistrationTbs;
import br.com.jalvalor.icpm.mobile.cdi.IBean;
import br.com.jalvalor.icpm.mobile.listeners.ResultListener;
import br.com.jalvalor.icpm.mobile.listeners.StatusListener;
import br.com.jalvalor.icpm.mobile.model.KeyRecord;
import br.com.jalvalor.icpm.mobile.model.ServerRecord;

/**
 * Crypto service interface.
 */
public interface CryptoService extends IBean {

    /**
     * Change the password.
     * 
     * @param oldPassword
     *            The old password.
     * @param newPassword
     *            The new password.
     * @param listener
     *            The result listener.
     */
    void changePassword(char[] oldPassword, char[] newPassword, ResultListener listener);

    /**
     * Hash data using the specified algorithm.
     * 
     * @param data
     *            Data to be hashed.
     * @param hashAlgorithm
     *            Algorithm to be used.
     * @return An hash object.
     */
    Hash generateHash(byte[] data, DataTypes hashAlgorithm);

    /**
     * Verify the signature of a hash.
     * 
     * @param msg
     *            The message that was hashed.
     * @param signedHash
     *            The signed hash.
     * @param key
     *            The key to be used to check the hash.
     * @param listener
     *            The result listener.
     */
    void verifySignature(byte[] msg, Hash signedHash, final KeyRecord key, final ResultListener listener);

    /**
     * Sign a hash.
     * 
     * @param key
     *            The key to be used for signing.
     * @param hash
     *            The hash to be signed.
     * @param password
     *            The password.
     * @param listener
     *            The result listener.
     */
    void sign(KeyRecord key, Hash hash, char[] password, ResultListener listener);

    /**
     * Check if a password is correct.
     * 
     * @param password
     *            The password to be checked.
     * @param listener
     *            The result listener.
     */
    void checkPassword(final char[] password, ResultListener listener);

    /**
     * Checks if there's a password set.
     * 
     * @return True if a password was set, false otherwise.
     */
    boolean hasPassword();

    /**
     * Generates a new secure key pair.
     * 
     * @param password
     *            The user password to encrypt the private key.
     * @param record
     *            The database record to retrieve the certificate field and
     *            persist the private key in a safe place.
     * @param statusListener
     *            The status callback.
     * @see StatusListener
     */
    void generateKeyPair(char[] password, KeyRecord record, StatusListener statusListener);

    /**
     * Generates a new pseudo-random password.
     * 
     * @return The password.
     */
    String generateRandomPassword();

    /**
     * Generate a device key pair signed by server.
     * 
     * @param serverRecord
     *            Server where the device is registered.
     * @param confirmation
     *            Confirmation message from server.
     * @param resultListener
     *            The result listener.
     */
    void generateDeviceKeyPair(ServerRecord serverRecord, ConfirmRegistrationTbs confirmation, ResultListener resultListener);

    /**
     * Re-generate a device key pair if the old one is expired.
     * 
     * @param serverRecord
     *            Server record.
     * @param resultListener
     *            The result listener.
     */
    void regenerateDeviceKeyPair(ServerRecord serverRecord, ResultListener resultListener);

    /**
     * Generate a secure key.
     * 
     * @param size
     *            The size of the key.
     * @return The generated key.
     */
    byte[] generateSecureKey(int size);

    /**
     * Check if a threadId is being used.
     * 
     * @param threadId
     *            The threadId to be checked.
     * @return True if it's a current thread, false otherwise.
     */
    boolean isWorking(int threadId);

    /**
     * Resumes a work on hold of a thread.
     */
    void resumeThread();

    /**
     * Pauses a work on hold of a thread.
     */
    void pauseThread();

    /**
     * Cancels a work on hold of a thread.
     */
    void cancelThread();
}
