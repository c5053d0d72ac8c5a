/*
 * Pairs a public key with a private key fixed at construction; the getters hand back the stored
 * references, and null values are kept unchecked.
 */
package esec.security;

/**
 * A public key and its private key.
 */
public final class KeyPair {

    private final PublicKey publicKey;
    private final PrivateKey privateKey;

    public KeyPair(PublicKey publicKey, PrivateKey privateKey) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    public PublicKey getPublic() {
        return publicKey;
    }

    public PrivateKey getPrivate() {
        return privateKey;
    }
}
