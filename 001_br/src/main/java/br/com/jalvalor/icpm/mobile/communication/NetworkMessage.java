/*
 * An immutable holder pairing a response's header fields and body with its numeric status code;
 * toString prints all three through the head's and body's own toString.
 */
package br.com.jalvalor.icpm.mobile.communication;

/**
 * Representation of the head, body and status code of a HTTP response.
 */
public class NetworkMessage {

    public final NetworkMessageHead head;

    public final NetworkMessageBody body;

    public final int statusCode;

    public NetworkMessage(NetworkMessageHead head, NetworkMessageBody body, int statusCode) {
        super();
        this.head = head;
        this.body = body;
        this.statusCode = statusCode;
    }

    @Override
    public String toString() {
            return "NetworkMessage [head=" + head + ", body=" + body + ", statusCode="
                            + statusCode + "]";
    }

}
