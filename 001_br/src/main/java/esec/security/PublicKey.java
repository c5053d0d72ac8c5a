package esec.security;

/**
 * Interface representing a public key.
 *
 *
 */
public interface PublicKey extends Key {

    /**
     * Hides the same-named Key constant when accessed through PublicKey.
     */
    long serialVersionUID = 7187392471159151072L;

}
