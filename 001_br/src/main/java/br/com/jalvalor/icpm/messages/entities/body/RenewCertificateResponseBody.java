/*
 * Carries a renew-certificate response made of two byte strings, CSR bytes and signature bytes,
 * each wrapped in OctetString. The parameter constructor wraps two raw byte arrays, while the
 * empty constructor leaves both fields null until doDecode reads them from a UperInputStream.
 * doEncode writes csr and then signature, and doDecode reads them in that same order. equals and
 * hashCode cover both fields.
 */
package br.com.jalvalor.icpm.messages.entities.body;

import br.com.jalvalor.icpm.messages.base.Body;
import br.com.jalvalor.icpm.messages.base.types.asn1.OctetString;
import br.com.jalvalor.icpm.messages.base.types.asn1.Sequence;
import br.com.jalvalor.icpm.messages.base.util.Codec;
import br.com.jalvalor.icpm.per.unaligned.Preamble;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import esec.print.PrintUtil;

public class RenewCertificateResponseBody extends Sequence implements Body {

    /**
     * Null after the empty constructor until it is set or decoded, and signature behaves the same
     * way.
     */
    private OctetString csr;

    private OctetString signature;

    /**
     * Creates an empty RenewCertificateResponseBody.
     */
    public RenewCertificateResponseBody() {
        super();
    }

    /**
     * Creates a RenewCertificateResponseBody with the specified parameters.
     * @param csr the CSR bytes.
     * @param signature the signature bytes.
     */
    public RenewCertificateResponseBody(final byte[] csr, final byte[] signature) {
        super();
        this.csr = new OctetString(csr);
        this.signature = new OctetString(signature);
    }

    /**
     * @see br.com.jalvalor.icpm.messages.base.Body#getPreamble()
     */
    @Override
    public Preamble getPreamble() {
        // Returns null, so no preamble comes from this body, and doDecode ignores the preamble it
        // is passed.
        return null;
    }

    /**
     * @see br.com.jalvalor.icpm.messages.base.types.asn1.Sequence#doEncode(br.com.jalvalor.icpm.per.unaligned.UperOutputStream)
     */
    @Override
    protected void doEncode(final UperOutputStream out) {
        // Both fields are OctetString, so doDecode cannot tell them apart by class. Reversing the
        // order here alone would silently swap the CSR and the signature instead of failing.
        Codec.encode(out, this.csr);
        Codec.encode(out, this.signature);
    }

    /**
     * @see br.com.jalvalor.icpm.messages.base.types.asn1.Sequence#doDecode(br.com.jalvalor.icpm.per.unaligned.UperInputStream, br.com.jalvalor.icpm.per.unaligned.Preamble)
     */
    @Override
    protected void doDecode(final UperInputStream in, final Preamble preamble) {
        // The preamble is unused; the first OctetString read becomes csr and the second becomes
        // signature.
        this.csr = (OctetString) Codec.decode(in, OctetString.class);
        this.signature = (OctetString) Codec.decode(in, OctetString.class);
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
     * @return the signature value.
     */
    public OctetString getSignature() {
        return this.signature;
    }

    /**
     * Sets the signature value.
     * @param signature the signature to set.
     */
    public void setSignature(final OctetString signature) {
        this.signature = signature;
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
        sb.append(PrintUtil.attribute(level, "signature", this.signature));
        sb.append(PrintUtil.footer(level));

        return sb.toString();
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds csr and then signature with multiplier 31, and a null field counts as 0. With both
        // null the result is (1*31)*31 = 961.
        result = prime * result + ((this.csr == null) ? 0 : this.csr.hashCode());
        result = prime * result + ((this.signature == null) ? 0 : this.signature.hashCode());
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
        // An exact class match, so subclass instances never compare equal.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final RenewCertificateResponseBody other = (RenewCertificateResponseBody) obj;
        // Two nulls match, a one-sided null fails, and otherwise OctetString.equals decides;
        // signature below is compared the same way.
        if (this.csr == null) {
            if (other.csr != null) {
                return false;
            }
        }
        else if (!this.csr.equals(other.csr)) {
            return false;
        }
        if (this.signature == null) {
            if (other.signature != null) {
                return false;
            }
        }
        else if (!this.signature.equals(other.signature)) {
            return false;
        }
        return true;
    }

}
