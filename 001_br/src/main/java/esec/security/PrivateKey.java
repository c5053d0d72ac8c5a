package esec.security;

/**
 * Interface representing a private key.
 *
 *
 */
public interface PrivateKey extends Key {

}
