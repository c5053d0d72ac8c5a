/*
 * Carries a revocation request holding one certificate id, wrapped in CertificateId. The int
 * constructor wraps a raw id, while the empty constructor leaves the field null until doDecode
 * reads it from a UperInputStream, which differs from RenewCertificateRequestBody, whose empty
 * constructor puts a default CertificateId in place. doEncode and doDecode handle only this field,
 * and equals and hashCode depend on it alone.
 */
package br.com.jalvalor.icpm.messages.entities.body;

import br.com.jalvalor.icpm.messages.base.Body;
import br.com.jalvalor.icpm.messages.base.types.asn1.Sequence;
import br.com.jalvalor.icpm.messages.base.util.Codec;
import br.com.jalvalor.icpm.messages.entities.simple.CertificateId;
import br.com.jalvalor.icpm.per.unaligned.Preamble;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import esec.print.PrintUtil;

public class RevocationRequestBody extends Sequence implements Body {

    /**
     * Null after the empty constructor until setCertificateId or doDecode assigns it.
     */
    private CertificateId certificateId;

    /**
     * Creates an empty RevocationRequestBody.
     */
    public RevocationRequestBody() {
        super();
    }

    /**
     * Creates a RevocationRequestBody with the specified parameters.
     * @param certificateId the certificate identifier.
     */
    public RevocationRequestBody(final int certificateId) {
        super();
        // The int is wrapped with no range check in this constructor.
        this.certificateId = new CertificateId(certificateId);
    }

    /**
     * @see br.com.jalvalor.icpm.messages.base.Body#getPreamble()
     */
    @Override
    public Preamble getPreamble() {
        // Returns null, so this body has no preamble, and doDecode ignores the one it receives.
        return null;
    }

    /**
     * @see br.com.jalvalor.icpm.messages.base.types.asn1.Sequence#doEncode(br.com.jalvalor.icpm.per.unaligned.UperOutputStream)
     */
    @Override
    protected void doEncode(final UperOutputStream out) {
        // The CertificateId is the whole encoded body.
        Codec.encode(out, this.certificateId);
    }

    /**
     * @see br.com.jalvalor.icpm.messages.base.types.asn1.Sequence#doDecode(br.com.jalvalor.icpm.per.unaligned.UperInputStream, br.com.jalvalor.icpm.per.unaligned.Preamble)
     */
    @Override
    protected void doDecode(final UperInputStream in, final Preamble preamble) {
        // The preamble is unused, and the cast assumes Codec.decode returns a CertificateId.
        this.certificateId = (CertificateId) Codec.decode(in, CertificateId.class);
    }

    /**
     * @return the certificateId value.
     */
    public CertificateId getCertificateId() {
        return this.certificateId;
    }

    /**
     * Sets the certificateId value.
     * @param certificateId the certificateId to set.
     */
    public void setCertificateId(final CertificateId certificateId) {
        this.certificateId = certificateId;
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
        sb.append(PrintUtil.header(getClass()));
        // The attribute and the footer get the level, while the header gets only the class.
        sb.append(PrintUtil.attribute(level, "certificateId", this.certificateId));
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
        // The result is 31 + h, where h is the CertificateId hash, so an empty instance with a
        // null id hashes to exactly 31.
        result = prime * result + ((this.certificateId == null) ? 0 : this.certificateId.hashCode());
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
        // An exact class check, so a RenewCertificateRequestBody with the same id never equals
        // this object.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final RevocationRequestBody other = (RevocationRequestBody) obj;
        // Null equals only null; otherwise CertificateId.equals decides.
        if (this.certificateId == null) {
            if (other.certificateId != null) {
                return false;
            }
        }
        else if (!this.certificateId.equals(other.certificateId)) {
            return false;
        }
        return true;
    }

}
