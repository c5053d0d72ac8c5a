/*
 * Represents an opening handshake message whose only content is an optional greeting text, encoded
 * as an unaligned PER SEQUENCE with one OPTIONAL component. getPreamble hands the current
 * helloText value to Preamble.ofSequence, in line with the UPER rule that OPTIONAL components get
 * a presence flag. doEncode gives Codec a null default when writing, and doDecode gives it the
 * caller's preamble when reading.
 */
package br.com.jalvalor.icpm.messages.entities.body;

import br.com.jalvalor.icpm.messages.base.Body;
import br.com.jalvalor.icpm.messages.base.types.asn1.Sequence;
import br.com.jalvalor.icpm.messages.base.types.string.FlexString;
import br.com.jalvalor.icpm.messages.base.util.Codec;
import br.com.jalvalor.icpm.per.unaligned.Preamble;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import esec.print.PrintUtil;

/**
 * ICP-Mobile Handshake Request body.
 * 
 * DEFINITION {@code
 * HandshakeRequestBody ::= SEQUENCE {
 *   helloText FlexString OPTIONAL
 * }
 * }
 * 
 */
public class HandshakeRequestBody extends Sequence implements Body {

    private FlexString helloText;

    public HandshakeRequestBody() {
        super();
    }

    public HandshakeRequestBody(String helloText) {
        super();
        // A null argument keeps the field null, which leaves the OPTIONAL component absent instead
        // of wrapping null in a FlexString.
        this.helloText = (helloText == null) ? null : new FlexString(helloText);
    }

    public Preamble getPreamble() {
        // A single-entry array holds the one optional component in order. The null second argument
        // supplies no DEFAULT values.
        return Preamble.ofSequence(new Object[]{helloText}, null);
    }

    @Override
    protected void doEncode(UperOutputStream out) {
        Codec.encode(out, this.helloText, null);
    }

    @Override
    protected void doDecode(UperInputStream in, Preamble preamble) {
        // Unlike a mandatory read, this call takes the preamble, which is where the presence of
        // helloText is recorded.
        this.helloText = (FlexString) Codec.decode(in, FlexString.class, preamble);
    }

    public FlexString getHelloText() {
        return helloText;
    }

    public void setHelloText(FlexString helloText) {
        this.helloText = helloText;
    }

    @Override
    public String toString() {
        return toString(0);
    }

    public String toString(int level) {
        return
            PrintUtil.header(getClass()) +
            PrintUtil.attribute(level, "helloText", helloText) +
            PrintUtil.footer(level);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // With helloText null the hash is 31 * 1 + 0 = 31.
        result = prime * result + ((helloText == null) ? 0 : helloText.hashCode());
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
        HandshakeRequestBody other = (HandshakeRequestBody) obj;
        if (helloText == null) {
            if (other.helloText != null)
                return false;
        } else if (!helloText.equals(other.helloText))
            return false;
        return true;
    }

}
