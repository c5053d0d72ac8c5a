package esec.security;

/**
 * A symmetric key held as its raw bytes, under the algorithm name it was given.
 */
public class RawKey implements Key {

    private final String algorithm;
    private final byte[] key;

    /**
     * The name is kept as given, case included, since AlgorithmHandler looks it up exactly.
     */
    public RawKey(String algorithm, byte[] key) {
        this.algorithm = algorithm;
        this.key = key;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public String getFormat() {
        return "RAW";
    }

    public byte[] getEncoded() {
        return key;
    }
}
