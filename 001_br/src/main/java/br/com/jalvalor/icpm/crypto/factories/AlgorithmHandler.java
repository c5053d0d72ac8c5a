package br.com.jalvalor.icpm.crypto.factories;

/**
 * Fabrica de manipuladores de algoritmo.
 * 
 */
public final class AlgorithmHandler {

    /**
     * Obter um manipulador de algoritmo.
     * 
     * @param algorithm algoritmo
     * @return IAlgorithmHandler
     */
    public static IAlgorithmHandler of(final String algorithm) {
        // The name is turned into a code first, so an unknown name fails in indexOf before the
        // switch is reached.
        return AlgorithmHandler.of(indexOf(algorithm));
    }

    /**
     * Obter um manipulador de algoritmo.
     * 
     * @param algorithm codigo do algoritmo
     * @return IAlgorithmHandler
     */
    public static IAlgorithmHandler of(final int algorithm) {
        // Every call builds a new handler. Nothing is cached or shared.
        IAlgorithmHandler handler;
        switch (algorithm) {
        case IAlgorithmHandler.HMAC:
            handler = new HmacAlgorithmHandler();
            break;
        case IAlgorithmHandler.RSA:
            handler = new RsaAlgorithmHandler();
            break;
        case IAlgorithmHandler.ECDSA:
            handler = new EccAlgorithmHandler();
            break;
        default:
            // Only the three codes declared in IAlgorithmHandler are accepted.
            throw new IllegalArgumentException("Unknown algorithm: "
                    + algorithm);
        }
        return handler;
    }

    /**
     * Obter o codigo do algoritmo a partir do seu nome.
     * 
     * @param algorithm nome do algoritmo
     * @return codigo do algoritmo
     */
    public static int indexOf(final String algorithm) {
        int i;
        // Names must match exactly, case included. A null name matches nothing and ends in
        // IllegalArgumentException. Signature algorithm names map to the code of their key
        // algorithm.
        if ("HMAC".equals(algorithm)) {
            i = IAlgorithmHandler.HMAC;
        } else if ("RSA".equals(algorithm) || "SHA256withRSA".equals(algorithm)) {
            i = IAlgorithmHandler.RSA;
        } else if ("EC".equals(algorithm) || "ECC".equals(algorithm)
                || "ECDSA".equals(algorithm)
                || "SHA256withECDSA".equals(algorithm)) {
            i = IAlgorithmHandler.ECDSA;
        } else {
            throw new IllegalArgumentException("Unknown algorithm: "
                    + algorithm);
        }
        return i;
    }

}
