package esec.security;

/**
 * The abstract interface of all keys in the esec project.
 *
 *
 */
public interface Key {

    /**
     * Interface fields are implicitly public static final; Java serialization reads
     * serialVersionUID only from a class's own declared field, not from interfaces.
     */
    long serialVersionUID = 6603384152749567654L;

    /**
     * The commolnly used string name for the algorithm corresponding to this key,
     * e.g. <code>DSA</code> for DSA, <code>DH</code> for Diffie-Hellman, <code>RSA</code> for RSA keys.
     *
     * @return The alorithm.
     */
    String getAlgorithm();

    /**
     * Get a string describing the format of the keys, e.g. <code>X.509</code>.
     *
     * @return The encoding format's name.
     */
    String getFormat();

    /**
     * Get the key as a byte array.
     *
     * @return The key.
     */
    byte[] getEncoded();

}
