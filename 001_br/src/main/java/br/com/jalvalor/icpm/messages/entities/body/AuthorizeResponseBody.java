/*
 * Carries the signature returned by an immediate-signature authorization as a single octet string
 * and converts it to and from an unaligned PER stream.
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

/**
 * Corpo da resposta da operacao de assinatura imediata, AuthorizeResponse.
 * 
 * 
 */
public class AuthorizeResponseBody extends Sequence implements Body {

    private OctetString signature;

    public AuthorizeResponseBody() {
    }

    /**
     * Wraps the given signature bytes in an OctetString.
     */
    public AuthorizeResponseBody(final byte[] signature) {
        this.signature = new OctetString(signature);
    }

    @Override
    public Preamble getPreamble() {
        // Returns null because the single field is encoded without a default, so there is nothing
        // for a preamble to describe; doDecode accordingly ignores its preamble argument.
        return null;
    }

    @Override
    protected void doEncode(final UperOutputStream output) {
        // doDecode reads this one field back in the same way, so the two methods stay symmetric.
        Codec.encode(output, this.signature);
    }

    @Override
    protected void doDecode(final UperInputStream input, final Preamble preamble) {
        this.signature = Codec.decode(input, OctetString.class);
    }

    public OctetString getSignature() {
        return this.signature;
    }

    public void setSignature(final OctetString signature) {
        this.signature = signature;
    }

    @Override
    public String toString() {
        return this.toString(0);
    }

    @Override
    public String toString(final int tabCount) {
        return PrintUtil.header(this.getClass()) + PrintUtil.attribute(tabCount, "signature", this.signature)
               + PrintUtil.footer(tabCount);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Depends only on signature; with it null the result is 31.
        result = prime * result + ((this.signature == null) ? 0 : this.signature.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        // Two bodies are equal when their runtime classes match exactly and their signatures are
        // both null or equal.
        boolean result = true;
        if (this != obj) {
            if (obj == null) {
                result = false;
            } else if (this.getClass() != obj.getClass()) {
                result = false;
            } else {
                final AuthorizeResponseBody other = (AuthorizeResponseBody) obj;
                if (this.signature == null) {
                    if (other.signature != null) {
                        result = false;
                    }
                } else if (!this.signature.equals(other.signature)) {
                    result = false;
                }
            }
        }
        return result;
    }
}
