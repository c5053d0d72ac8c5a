/*
 * Holds header fields as name/value pairs and looks them up by name.
 */
package br.com.jalvalor.icpm.mobile.communication;

/**
 * Holds the header fields of an HTTP message.
 */
public class NetworkMessageHead {

    public static final String MIME_TYPE = "Content-Type";

    public static final String MIME_TYPE_URL_ENCODED = "application/x-www-form-urlencoded";

    public final NameValuePair[] fields;

    public NetworkMessageHead(NameValuePair[] fields) {
        this.fields = fields;
    }

    /**
     * Scans the fields linearly, ignoring case, and returns the value of the first match or null
     * when none matches; later fields with the same name are never returned.
     */
    public String find(String field) {
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].name.equalsIgnoreCase(field)) {
                return fields[i].value;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        // Writes each field as name=value followed by a comma and a space, so the text ends with
        // that separator.
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < fields.length; i++) {
            buf.append(fields[i].name + "=" + fields[i].value + ", ");
        }
        return buf.toString();
    }
}
