/*
 * Dispatches on a numeric code: 0 wraps the hash in the DER structure built by DigestInfoEncoder,
 * 3 returns it unchanged, and any other code throws IllegalStateException.
 */
package esec.security;

public class DigestInfoFactory {

    public static byte[] getDigestInfo(int hashValue, byte[] hash){
        switch( hashValue ) {
            case 0:
                hash = DigestInfoEncoder.encodeDigestInfoForSha(hash);
                break;
            case 3:
                // returned unchanged
                break;
            default:
                throw new IllegalStateException("Method not implemented for this hash: "+hashValue);
        }
        return hash;
    }
}
