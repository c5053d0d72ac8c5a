/*
 * Represents the handshake reply, a single accepted flag encoded as an unaligned PER SEQUENCE
 * whose one component has DEFAULT TRUE. A shared BOOLEAN(true) constant is both the field's
 * starting value and the default passed to Preamble.ofSequence and Codec.encode, so the preamble
 * and the encoder see the same default. doDecode restores the flag using the preamble its caller
 * supplies.
 */
package br.com.jalvalor.icpm.messages.entities.body;

import br.com.jalvalor.icpm.messages.base.Body;
import br.com.jalvalor.icpm.messages.base.types.asn1.BOOLEAN;
import br.com.jalvalor.icpm.messages.base.types.asn1.Sequence;
import br.com.jalvalor.icpm.messages.base.util.Codec;
import br.com.jalvalor.icpm.per.unaligned.Preamble;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import esec.print.PrintUtil;

/**
 * ICP-Mobile Handshake Response body.
 * 
 * DEFINITION {@code
 * HandshakeResponseBody ::= SEQUENCE {
 *   accepted BOOLEAN DEFAULT TRUE
 * }
 * }
 * 
 */
public class HandshakeResponseBody extends Sequence implements Body {

    /**
     * Every instance built with the no-argument constructor shares this one instance until
     * setAccepted or doDecode replaces the reference.
     */
    private static final BOOLEAN DEFAULT_ACCEPTED = new BOOLEAN(true);
    private BOOLEAN accepted = DEFAULT_ACCEPTED;

    public HandshakeResponseBody() {
        super();
    }

    public HandshakeResponseBody(boolean accepted) {
        super();
        // Always creates a fresh BOOLEAN, even for true, so this field never holds the
        // DEFAULT_ACCEPTED instance itself.
        this.accepted = new BOOLEAN(accepted);
    }

    public Preamble getPreamble() {
        // The first array holds the current value, and the second holds its DEFAULT at the same
        // index.
        return Preamble.ofSequence(new Object[]{accepted}, new Object[]{DEFAULT_ACCEPTED});
    }

    @Override
    protected void doEncode(UperOutputStream out) {
        // Passes the same default as getPreamble, so the two must change together if the DEFAULT
        // in the definition changes.
        Codec.encode(out, this.accepted, DEFAULT_ACCEPTED);
    }

    @Override
    protected void doDecode(UperInputStream in, Preamble preamble) {
        this.accepted = (BOOLEAN) Codec.decode(in, BOOLEAN.class, preamble);
    }

    public BOOLEAN getAccepted() {
        return accepted;
    }

    public void setAccepted(BOOLEAN accepted) {
        this.accepted = accepted;
    }

    @Override
    public String toString() {
        return toString(0);
    }

    public String toString(int level) {
        return
            PrintUtil.header(getClass()) +
            PrintUtil.attribute(level, "accepted", accepted) +
            PrintUtil.footer(level);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // With accepted null the hash is 31; otherwise it is 31 plus the BOOLEAN's own hash.
        result = prime * result + ((accepted == null) ? 0 : accepted.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        HandshakeResponseBody other = (HandshakeResponseBody) obj;
        if (accepted == null) {
            if (other.accepted != null)
                return false;
        } else if (!accepted.equals(other.accepted))
            return false;
        return true;
    }

}
