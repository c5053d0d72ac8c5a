package br.com.jalvalor.icpm.mobile.interfaces;

import br.com.jalvalor.icpm.common.DataTypes;
import br.com.jalvalor.icpm.crypto.Hash;
import br.com.jalvalor.icpm.messages.entities.body.basic.ConfirmRegistrationTbs;
import br.com.jalvalor.icpm.mobile.cdi.IBean;
import br.com.jalvalor.icpm.mobile.listeners.ResultListener;
import br.com.jalvalor.icpm.mobile.listeners.StatusListener;
import br.com.jalvalor.icpm.mobile.model.KeyRecord;
import br.com.jalvalor.icpm.mobile.model.ServerRecord;
import br.com.jalvalor.icpm.mobile.wrappers.InputMsgWrapper;

/**
 * Cryptography interface.
 */
public interface Encrypter extends IBean {

    /**
     * Interface fields are implicitly public static final. CHECKING is 1, GENERATING 2 and SIGNING
     * 3, so declaration order does not match numeric order.
     */
    public static final int GENERATING = 2;

    public static final int SIGNING = 3;

    public static final int CHECKING = 1;

    /**
     * Changes the password.
     * 
     * @param oldKey
     *            the old password
     * @param newKey
     *            the new password
     * @param resultListener
     *            the callback.
     */
    void changePassword(char[] oldKey, char[] newKey, ResultListener resultListener);

    /**
     * Hashes a message using the specified hash algorithm.
     * 
     * @param msg
     *            the message being hashed
     * @param dataParam
     *            the hash algorithm name
     * 
     * @return a new Hash object with all its components filled up.
     */
    Hash generateHash(byte[] msg, DataTypes dataParam);

    /**
     * Verifies the signature of a message using the hash signed by the private
     * key and stored in the Hash object.
     * 
     * @param plainMessage
     *            the message being hashed
     * @param hash
     *            the Hash object with all its necessary properties filled up
     * @param keyRecord
     *            the hash signature key
     * @param resultListener
     *            the callback.
     * 
     * @see Hash
     */
    void verifySignature(byte[] plainMessage, Hash hash, KeyRecord keyRecord, ResultListener resultListener);

    /**
     * Generates a document signature using the app keys or the keys specified
     * in the KeyRecord.
     * 
     * @param keyRecord
     *            record with keys info (optional)
     * @param hash
     *            the Hash object with all its necessary properties filled up.
     * @param password
     *            the key password.
     * @param resultListener
     *            the callback.
     */
    void signDocument(KeyRecord keyRecord, Hash hash, char[] password, ResultListener resultListener);

    /**
     * Checks if the provided password match the current app password.
     * 
     * @param oldKey
     *            The password to be checked.
     * @param message
     *            The message being processed.
     * @param resultListener
     *            The callback.
     */
    void checkPassword(char[] oldKey, InputMsgWrapper message, ResultListener resultListener);

    /**
     * Generates a key pair and stores the new private key, updating the given
     * record.
     * 
     * @param password
     *            the password used to encrypt the new private key
     * @param record
     *            the record to store the new certificate and private key flag
     * @param statusListener
     *            the callback.
     */
    void generateKeyPair(char[] password, KeyRecord record, StatusListener statusListener);

    /**
     * Checks if a password is set.
     * 
     * @return true or false
     */
    boolean hasPassword();

    /**
     * Generates a secret key for encrypting the messages.
     * 
     * @return secretKey the secret key.
     */
    byte[] generateSecretKey();

    /**
     * Gets the seed for encrypting the internal data.
     * 
     * @return the seed.
     */
    byte[] getSecureSeed();

    /**
     * Generates a key for authenticating the messages.
     * 
     * @return the generated key data.
     */
    byte[] generateAuthKey();

    /**
     * Generate a device key pair signed by server.
     * 
     * @param serverRecord
     *            server where the device is registered.
     * @param confirmation
     *            confirmation message from server.
     * @param resultListener
     *            the callback.
     */
    void generateDeviceKeyPair(ServerRecord serverRecord, ConfirmRegistrationTbs confirmation, ResultListener resultListener);

    /**
     * Re-generate a device key pair if the old one is expired.
     * 
     * @param serverRecord
     *            server record.
     * @param resultListener
     *            the callback.
     */
    void regenerateDeviceKeyPair(ServerRecord serverRecord, ResultListener resultListener);

    /**
     * Check if a threadId is being used.
     * 
     * @param threadId
     *            the threadId to be checked.
     * @return true if it's a current thread, false otherwise.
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
