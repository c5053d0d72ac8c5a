/*
 * Holds the two fields of a signature response body, a Nat16 counter and the signature octets, and
 * moves them to and from an unaligned PER stream through Codec. Decoding overwrites both fields
 * from the stream, so an instance built with the no-argument constructor gets its values only from
 * doDecode. Equality and hashing cover both fields, and a null field equals only a null field.
 */
package br.com.jalvalor.icpm.messages.entities.body;

import br.com.jalvalor.icpm.messages.base.Body;
import br.com.jalvalor.icpm.messages.base.types.asn1.OctetString;
import br.com.jalvalor.icpm.messages.base.types.asn1.Sequence;
import br.com.jalvalor.icpm.messages.base.types.numeric.Nat16;
import br.com.jalvalor.icpm.messages.base.util.Codec;
import br.com.jalvalor.icpm.per.unaligned.Preamble;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import esec.print.PrintUtil;

/**
 * Corpo da resposta da operacao de assinatura de um documento, SignatureResponse (type 6).
 */
public class SignatureResponseBody extends Sequence implements Body {

    private Nat16 counter;

    private OctetString signature;

    /**
     * Leaves both fields null until doDecode sets them; encoding such an instance hands null
     * fields to Codec.encode.
     */
    public SignatureResponseBody() {
    }

    public SignatureResponseBody(final int counter, final byte[] signature) {
        this.counter = new Nat16(counter);
        this.signature = new OctetString(signature);
    }

    @Override
    public Preamble getPreamble() {
        // Both fields are mandatory, so there is no preamble.
        return null;
    }

    @Override
    protected void doEncode(final UperOutputStream output) {
        // counter is written before signature, and doDecode reads them in that same order.
        Codec.encode(output, this.counter);
        Codec.encode(output, this.signature);
    }

    @Override
    protected void doDecode(final UperInputStream input, final Preamble preamble) {
        // The preamble argument is unused, since getPreamble declares none for this body.
        this.counter = Codec.decode(input, Nat16.class);
        this.signature = Codec.decode(input, OctetString.class);
    }

    public Nat16 getCounter() {
        return this.counter;
    }

    public OctetString getSignature() {
        return this.signature;
    }

    @Override
    public String toString() {
        return this.toString(0);
    }

    @Override
    public String toString(final int tabCount) {
        // The header is built from the class alone; only the attribute lines and the footer take
        // the indentation level.
        return PrintUtil.header(this.getClass()) + PrintUtil.attribute(tabCount, "counter", this.counter)
               + PrintUtil.attribute(tabCount, "signature", this.signature) + PrintUtil.footer(tabCount);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Usual 31-based combination: with both fields null the result is 31 * (31 * 1 + 0) + 0 =
        // 961.
        result = prime * result + ((this.counter == null) ? 0 : this.counter.hashCode());
        result = prime * result + ((this.signature == null) ? 0 : this.signature.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing exact classes means a subclass instance never equals a SignatureResponseBody,
        // which keeps equals symmetric.
        if (obj == null || this.getClass() != obj.getClass()) {
            return false;
        }
        final SignatureResponseBody other = (SignatureResponseBody) obj;
        return (this.counter != null ? this.counter.equals(other.counter) : other.counter == null)
               && (this.signature != null ? this.signature.equals(other.signature) : other.signature == null);
    }

}
