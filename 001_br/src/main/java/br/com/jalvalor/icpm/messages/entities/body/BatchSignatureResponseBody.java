/*
 * Holds a batch signature reply, made of a count and the list of per-item signature results, and
 * converts it to and from an unaligned PER stream. Both fields are always written. The constructor
 * copies the given array's elements, in order, into a new details container. doEncode and doDecode
 * handle counter first, then signatures.
 */
package br.com.jalvalor.icpm.messages.entities.body;

import br.com.jalvalor.icpm.messages.base.Body;
import br.com.jalvalor.icpm.messages.base.types.asn1.Sequence;
import br.com.jalvalor.icpm.messages.base.types.numeric.Nat16;
import br.com.jalvalor.icpm.messages.base.util.Codec;
import br.com.jalvalor.icpm.messages.entities.body.basic.BatchSignatureResponseDetail;
import br.com.jalvalor.icpm.messages.entities.body.basic.BatchSignatureResponseDetails;
import br.com.jalvalor.icpm.per.unaligned.Preamble;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import esec.print.PrintUtil;

/**
 * Corpo da resposta da operacao de assinatura em massa, BatchSignatureResponse.
 * 
 * 
 */
public class BatchSignatureResponseBody extends Sequence implements Body {

    private Nat16 counter;

    private BatchSignatureResponseDetails signatures;

    public BatchSignatureResponseBody() {
    }

    /**
     * counter is stored as given and is not derived from signatures.length. The array must not be
     * null; its elements are added one by one into a new container, so replacing slots in the
     * array afterwards does not affect the body.
     */
    public BatchSignatureResponseBody(final int counter, final BatchSignatureResponseDetail[] signatures) {
        this.counter = new Nat16(counter);
        this.signatures = new BatchSignatureResponseDetails();
        for (int i = 0; i < signatures.length; i++) {
            this.signatures.add(signatures[i]);
        }
    }

    @Override
    public Preamble getPreamble() {
        // No optional or defaulted fields, so no preamble is produced and doDecode ignores its
        // preamble argument.
        return null;
    }

    @Override
    protected void doEncode(final UperOutputStream output) {
        // counter is written before signatures and must be read back in that order.
        Codec.encode(output, this.counter);
        Codec.encode(output, this.signatures);
    }

    @Override
    protected void doDecode(final UperInputStream input, final Preamble preamble) {
        this.counter = Codec.decode(input, Nat16.class);
        this.signatures = Codec.decode(input, BatchSignatureResponseDetails.class);
    }

    public Nat16 getCounter() {
        return this.counter;
    }

    public void setCounter(final Nat16 counter) {
        this.counter = counter;
    }

    public BatchSignatureResponseDetails getSignatures() {
        return this.signatures;
    }

    public void setSignatures(final BatchSignatureResponseDetails signatures) {
        this.signatures = signatures;
    }

    @Override
    public String toString() {
        return this.toString(0);
    }

    @Override
    public String toString(final int tabCount) {
        return PrintUtil.header(this.getClass()) + PrintUtil.attribute(tabCount, "counter", this.counter)
               + PrintUtil.attribute(tabCount, "signatures", this.signatures) + PrintUtil.footer(tabCount);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // With both fields null the result is 31 * 31 = 961.
        result = prime * result + ((this.counter == null) ? 0 : this.counter.hashCode());
        result = prime * result + ((this.signatures == null) ? 0 : this.signatures.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        // Returns false at once on a counter mismatch; the signatures check then sets the result,
        // with null equal only to null.
        boolean result = true;
        if (this == obj) {
            result = true;
        } else if (obj == null) {
            result = false;
        } else if (this.getClass() != obj.getClass()) {
            result = false;
        } else {
            final BatchSignatureResponseBody other = (BatchSignatureResponseBody) obj;
            if (this.counter == null) {
                if (other.counter != null) {
                    return false;
                }
            } else if (!this.counter.equals(other.counter)) {
                return false;
            }
            if (this.signatures == null) {
                if (other.signatures != null) {
                    result = false;
                }
            } else if (!this.signatures.equals(other.signatures)) {
                result = false;
            }
        }
        return result;
    }

}
