package br.com.jalvalor.icpm.mobile.communication;

import esec.util.UrlCodec;
import esec.util.encoders.Base64;

/**
 * Simple holder class for a message which is to be sent as an HTTP body
 */
public class NetworkMessageBody {

    public final byte[] bytes;

    public NetworkMessageBody(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public String toString() {
        // Base64 keeps binary bodies printable; a null body gives null.
        return (bytes != null) ? Base64.encodeToString(bytes) : null;
    }

    /**
     * Message body in the format application/x-www-form-urlencoded where the elements are
     * name=value pairs separated by an ampersand (&).
     */
    public static final class UrlEncoded extends NetworkMessageBody {

        public final NameValuePair[] fields;

        public UrlEncoded(NameValuePair[] fields) {
            super(encode(fields));
            this.fields = fields;
        }

        /**
         * Only values are URL-encoded and names are written as given. Example: a="1", b="2" gives
         * "a=1&b=2". A null array gives null bytes, and an empty array gives zero bytes.
         */
        private static byte[] encode(NameValuePair[] fields) {
            if (fields == null) {
                return null;
            } else {
                StringBuffer ret = new StringBuffer();
                for (int i = 0; i < fields.length; i++) {
                    if (i != 0) {
                        ret.append("&");
                    }
                    ret.append(fields[i].name);
                    ret.append("=");
                    ret.append(UrlCodec.urlEncode(fields[i].value));
                }
                // getBytes() uses the platform default charset.
                return ret.toString().getBytes();
            }
        }
    }
}
