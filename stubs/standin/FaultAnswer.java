// Part of the stand-in for the MCC, the app's server: a refusal that the MCC answers with an HTTP
// server error (500) whose body is the signed fault message, which the app reads as a
// NetworkServerException carrying the fault code.
package standin;

/** Thrown while answering a post: MccServer replies with HTTP 500 and {@link #reply} as the body. */
public class FaultAnswer extends Exception {

    private static final long serialVersionUID = 1L;

    /** The signed fault message (type 2). */
    final byte[] reply;

    FaultAnswer(int faultCode, byte[] reply) {
        super("fault " + faultCode);
        this.reply = reply;
    }
}
