/*
 * Carries the single template identifier of a template request and moves it to and from an
 * unaligned PER stream through Codec. With one field there is no field order to keep between
 * doEncode and doDecode. Equality and hashing depend only on that identifier.
 */
package br.com.jalvalor.icpm.messages.entities.body;

import br.com.jalvalor.icpm.messages.base.Body;
import br.com.jalvalor.icpm.messages.base.types.asn1.Sequence;
import br.com.jalvalor.icpm.messages.base.util.Codec;
import br.com.jalvalor.icpm.messages.entities.simple.TemplateId;
import br.com.jalvalor.icpm.per.unaligned.Preamble;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import esec.print.PrintUtil;

/**
 * Body of a template request (type 7) that names the template to download by its identifier.
 */
public class TemplateRequestBody extends Sequence implements Body {

    private TemplateId templateId;

    /**
     * Leaves templateId null until doDecode reads it from the stream.
     */
    public TemplateRequestBody() {
        super();
    }

    public TemplateRequestBody(final int templateId) {
        super();
        // The int is wrapped as given in a TemplateId.
        this.templateId = new TemplateId(templateId);
    }

    @Override
    public Preamble getPreamble() {
        // No preamble for this body; doDecode ignores the one it is given.
        return null;
    }

    @Override
    protected void doEncode(final UperOutputStream out) {
        Codec.encode(out, this.templateId);
    }

    @Override
    protected void doDecode(final UperInputStream in, final Preamble preamble) {
        this.templateId = Codec.decode(in, TemplateId.class);
    }

    public TemplateId getTemplateId() {
        return this.templateId;
    }

    @Override
    public String toString() {
        return toString(0);
    }

    @Override
    public String toString(final int level) {
        // Same layout as the other bodies: class header, one attribute line at the given level,
        // then the footer.
        return PrintUtil.header(getClass()) + PrintUtil.attribute(level, "templateId", this.templateId)
               + PrintUtil.footer(level);
    }

    @Override
    public int hashCode() {
        // Equals 31 * 1 + hash, so a null templateId gives 31.
        return 31 + ((this.templateId == null) ? 0 : this.templateId.hashCode());
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final TemplateRequestBody other = (TemplateRequestBody) obj;
        // Two instances with a null templateId are equal, which matches hashCode giving both 31.
        return this.templateId != null ? this.templateId.equals(other.templateId) : other.templateId == null;
    }

}
