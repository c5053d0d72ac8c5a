/*
 * Holds a fault reply that pairs a transaction id with a numeric fault code, and serialises it as
 * an unaligned PER SEQUENCE through the Sequence base class. The long/int constructor wraps the
 * raw values in TransactionId and FaultCode. doEncode writes the two components, and doDecode
 * reads them back in the same order into an instance made with the no-argument constructor.
 * Neither component is OPTIONAL, so getPreamble supplies no preamble. equals and hashCode compare
 * both fields by value with null-safe checks.
 */
package br.com.jalvalor.icpm.messages.entities.body;

import br.com.jalvalor.icpm.messages.base.Body;
import br.com.jalvalor.icpm.messages.base.types.asn1.Sequence;
import br.com.jalvalor.icpm.messages.base.util.Codec;
import br.com.jalvalor.icpm.messages.entities.body.basic.FaultCode;
import br.com.jalvalor.icpm.messages.entities.simple.TransactionId;
import br.com.jalvalor.icpm.per.unaligned.Preamble;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import esec.print.PrintUtil;

/**
 * ICP-Mobile Fault Response body.
 * 
 * DEFINITION {@code
 * FaultResponseBody ::= SEQUENCE {
 *   transactionId TransactionId,
 *   faultCode FaultCode
 * }
 * }
 * 
 */
public class FaultResponseBody extends Sequence implements Body {

    private TransactionId transactionId;
    
    private FaultCode faultCode;

    public FaultResponseBody() {
        super();
    }

    public FaultResponseBody(long transactionId, int faultCode) {
        super();
        this.transactionId = new TransactionId(transactionId);
        this.faultCode = new FaultCode(faultCode);
    }

    public Preamble getPreamble() {
        // Returns null because the SEQUENCE has no OPTIONAL or DEFAULT components that would need
        // presence flags.
        return null;
    }

    @Override
    protected void doEncode(UperOutputStream out) {
        // This order fixes the bit layout: transactionId first, then faultCode, as in the
        // definition and in doDecode. Swapping either side alone would make decoding take the
        // fault code bits as a transaction id.
        Codec.encode(out, this.transactionId);
        Codec.encode(out, this.faultCode);
    }

    @Override
    protected void doDecode(UperInputStream in, Preamble preamble) {
        // The casts rely on Codec.decode returning an instance of the class passed in. The
        // preamble argument goes unused because nothing here is optional.
        this.transactionId = (TransactionId) Codec.decode(in, TransactionId.class);
        this.faultCode = (FaultCode) Codec.decode(in, FaultCode.class);
    }

    public FaultCode getFaultCode() {
        return faultCode;
    }

    public void setFaultCode(FaultCode faultCode) {
        this.faultCode = faultCode;
    }

    public TransactionId getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(TransactionId transactionId) {
        this.transactionId = transactionId;
    }

    @Override
    public String toString() {
        return toString(0);
    }

    public String toString(int level) {
        return
            PrintUtil.header(getClass()) +
            PrintUtil.attribute(level, "transactionId", transactionId) +
            PrintUtil.attribute(level, "faultCode", faultCode) +
            PrintUtil.footer(level);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Worked value: with both fields null the result is 31 * (31 * 1 + 0) + 0 = 961.
        result = prime * result
                + ((faultCode == null) ? 0 : faultCode.hashCode());
        result = prime * result
                + ((transactionId == null) ? 0 : transactionId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires an exact class match, so a subclass instance never equals a FaultResponseBody,
        // even when its fields match.
        if (getClass() != obj.getClass())
            return false;
        FaultResponseBody other = (FaultResponseBody) obj;
        if (faultCode == null) {
            if (other.faultCode != null)
                return false;
        } else if (!faultCode.equals(other.faultCode))
            return false;
        if (transactionId == null) {
            if (other.transactionId != null)
                return false;
        } else if (!transactionId.equals(other.transactionId))
            return false;
        return true;
    }

}
