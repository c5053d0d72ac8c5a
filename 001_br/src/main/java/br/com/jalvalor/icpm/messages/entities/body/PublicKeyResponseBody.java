/*
 * Carries a public key response as a sequence of two values: CSR bytes wrapped in OctetString and
 * a pin wrapped in Nat32. The parameter constructor wraps a raw byte array and int, while the
 * empty constructor leaves both fields null until doDecode reads them from a UperInputStream.
 * doEncode writes csr and then pin, and doDecode reads them back in that same order, which defines
 * the encoded layout. equals and hashCode compare both fields and treat two nulls as equal.
 */
package br.com.jalvalor.icpm.messages.entities.body;

import br.com.jalvalor.icpm.messages.base.Body;
import br.com.jalvalor.icpm.messages.base.types.asn1.OctetString;
import br.com.jalvalor.icpm.messages.base.types.asn1.Sequence;
import br.com.jalvalor.icpm.messages.base.types.numeric.Nat32;
import br.com.jalvalor.icpm.messages.base.util.Codec;
import br.com.jalvalor.icpm.per.unaligned.Preamble;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import esec.print.PrintUtil;

public class PublicKeyResponseBody extends Sequence implements Body {

    /**
     * Null after the empty constructor until it is set or decoded, and the same holds for pin.
     */
    private OctetString csr;

    private Nat32       pin;

    /**
     * Creates an empty PublicKeyResponseBody.
     */
    public PublicKeyResponseBody() {
        super();
    }

    /**
     * Creates a PublicKeyResponseBody with the specified parameters.
     * @param csr the CSR bytes.
     * @param pin the pin.
     */
    public PublicKeyResponseBody(final byte[] csr, final int pin) {
        super();
        this.csr = new OctetString(csr);
        // The int is wrapped in Nat32 with no range check here.
        this.pin = new Nat32(pin);
    }

    /**
     * @see br.com.jalvalor.icpm.messages.base.Body#getPreamble()
     */
    @Override
    public Preamble getPreamble() {
        // Returns null, so this body has no preamble of its own, and doDecode ignores the preamble
        // it is passed.
        return null;
    }

    /**
     * @see br.com.jalvalor.icpm.messages.base.types.asn1.Sequence#doEncode(br.com.jalvalor.icpm.per.unaligned.UperOutputStream)
     */
    @Override
    protected void doEncode(final UperOutputStream out) {
        // The order csr then pin must match doDecode, which identifies each value only by its
        // position.
        Codec.encode(out, this.csr);
        Codec.encode(out, this.pin);
    }

    /**
     * @see br.com.jalvalor.icpm.messages.base.types.asn1.Sequence#doDecode(br.com.jalvalor.icpm.per.unaligned.UperInputStream, br.com.jalvalor.icpm.per.unaligned.Preamble)
     */
    @Override
    protected void doDecode(final UperInputStream in, final Preamble preamble) {
        // The preamble is unused, and each cast relies on Codec.decode returning the class it was
        // asked for.
        this.csr = (OctetString) Codec.decode(in, OctetString.class);
        this.pin = (Nat32) Codec.decode(in, Nat32.class);
    }

    /**
     * @return the csr value.
     */
    public OctetString getCsr() {
        return this.csr;
    }

    /**
     * Sets the csr value.
     * @param csr the csr to set.
     */
    public void setCsr(final OctetString csr) {
        this.csr = csr;
    }

    /**
     * @return the pin value.
     */
    public Nat32 getPin() {
        return this.pin;
    }

    /**
     * Sets the pin value.
     * @param pin the pin to set.
     */
    public void setPin(final Nat32 pin) {
        this.pin = pin;
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return toString(0);
    }

    /**
     * @see br.com.jalvalor.icpm.messages.base.types.asn1.Sequence#toString(int)
     */
    @Override
    public String toString(final int level) {
        StringBuffer sb = new StringBuffer();
        // Only the attributes and the footer get the level; the header is built from the class
        // alone.
        sb.append(PrintUtil.header(getClass()));
        sb.append(PrintUtil.attribute(level, "csr", this.csr));
        sb.append(PrintUtil.attribute(level, "pin", this.pin));
        sb.append(PrintUtil.footer(level));

        return sb.toString();
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Folds csr and then pin with multiplier 31, and a null field counts as 0. With both null
        // the result is (1*31)*31 = 961.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.csr == null) ? 0 : this.csr.hashCode());
        result = prime * result + ((this.pin == null) ? 0 : this.pin.hashCode());
        return result;
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // An exact class check means that a subclass instance is never equal to this one.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final PublicKeyResponseBody other = (PublicKeyResponseBody) obj;
        // Two null fields match, while a null on only one side does not; pin below is compared the
        // same way.
        if (this.csr == null) {
            if (other.csr != null) {
                return false;
            }
        }
        else if (!this.csr.equals(other.csr)) {
            return false;
        }
        if (this.pin == null) {
            if (other.pin != null) {
                return false;
            }
        }
        else if (!this.pin.equals(other.pin)) {
            return false;
        }
        return true;
    }
}
