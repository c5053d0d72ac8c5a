/*
 * Carries the identifier of an issued certificate as the only field of a response body and encodes
 * or decodes it over an unaligned PER stream. With no defaulted field it supplies no preamble, and
 * toString, hashCode and equals depend on that identifier alone.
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

/**
 * Corpo da resposta de certificado emitido.
 * 
 * 
 */
public class CertificateIssuedResponseBody extends Sequence implements Body {

    private CertificateId certificateId;

    public CertificateIssuedResponseBody() {
    }

    /**
     * Wraps the int id in a CertificateId; no range check is made here.
     */
    public CertificateIssuedResponseBody(final int certId) {
        this.certificateId = new CertificateId(certId);
    }

    @Override
    public Preamble getPreamble() {
        // Returns null because the one field is encoded without a default.
        return null;
    }

    @Override
    protected void doEncode(final UperOutputStream output) {
        // Written with no default; doDecode reads it back the same way and ignores the preamble.
        Codec.encode(output, this.certificateId);
    }

    @Override
    protected void doDecode(final UperInputStream input, final Preamble preamble) {
        this.certificateId = Codec.decode(input, CertificateId.class);
    }

    public CertificateId getCertificateId() {
        return this.certificateId;
    }

    public void setCertificateId(final CertificateId certId) {
        this.certificateId = certId;
    }

    @Override
    public String toString() {
        return this.toString(0);
    }

    @Override
    public String toString(final int tabCount) {
        return PrintUtil.header(this.getClass()) + PrintUtil.attribute(tabCount, "certificateId", this.certificateId)
               + PrintUtil.footer(tabCount);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // With a null certificateId this gives 31.
        result = prime * result
                 + ((this.certificateId == null) ? 0 : this.certificateId.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        // Equal when the runtime classes match exactly and both identifiers are null or equal.
        boolean result = true;
        if (this == obj) {
            result = true;
        } else if (obj == null) {
            result = false;
        } else if (this.getClass() != obj.getClass()) {
            result = false;
        } else {
            final CertificateIssuedResponseBody other = (CertificateIssuedResponseBody) obj;
            if (this.certificateId == null) {
                if (other.certificateId != null) {
                    result = false;
                }
            } else if (!this.certificateId.equals(other.certificateId)) {
                result = false;
            }
        }
        return result;
    }
}
