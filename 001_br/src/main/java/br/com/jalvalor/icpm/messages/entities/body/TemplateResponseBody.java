/*
 * Carries one Template for a template response and moves it to and from an unaligned PER stream
 * through Codec. The two-argument constructor builds that Template from an id and its text;
 * decoding replaces the whole Template with the one read from the stream. Equality and hashing are
 * delegated to the Template.
 */
package br.com.jalvalor.icpm.messages.entities.body;

import br.com.jalvalor.icpm.messages.base.Body;
import br.com.jalvalor.icpm.messages.base.types.asn1.Sequence;
import br.com.jalvalor.icpm.messages.base.util.Codec;
import br.com.jalvalor.icpm.messages.entities.simple.TemplateId;
import br.com.jalvalor.icpm.messages.entities.template.FlexStringTemplate;
import br.com.jalvalor.icpm.messages.entities.template.Template;
import br.com.jalvalor.icpm.per.unaligned.Preamble;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import esec.print.PrintUtil;

/**
 * Body of a template response (type 8): the requested template, its id and its text.
 */
public class TemplateResponseBody extends Sequence implements Body {

    private Template template;

    /**
     * Leaves template null until doDecode fills it.
     */
    public TemplateResponseBody() {
        super();
    }

    /**
     * The text goes into a FlexStringTemplate, which picks the most compact alphabet that holds it.
     */
    public TemplateResponseBody(final int templateId, final String body) {
        super();
        // The id and the text go into one Template, which doEncode writes as the body's only
        // component.
        this.template = new Template(new TemplateId(templateId), new FlexStringTemplate(body));
    }

    @Override
    public Preamble getPreamble() {
        // No preamble, as in the other bodies here; doDecode ignores the one passed in.
        return null;
    }

    @Override
    protected void doEncode(final UperOutputStream out) {
        Codec.encode(out, this.template);
    }

    @Override
    protected void doDecode(final UperInputStream in, final Preamble preamble) {
        this.template = Codec.decode(in, Template.class);
    }

    public Template getTemplate() {
        return this.template;
    }

    @Override
    public String toString() {
        return toString(0);
    }

    @Override
    public String toString(final int level) {
        return PrintUtil.header(getClass()) + PrintUtil.attribute(level, "template", this.template)
               + PrintUtil.footer(level);
    }

    @Override
    public int hashCode() {
        // A null template hashes to 31, consistent with equals, where two null templates are
        // equal.
        return 31 + ((this.template == null) ? 0 : this.template.hashCode());
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final TemplateResponseBody other = (TemplateResponseBody) obj;
        return this.template != null ? this.template.equals(other.template) : other.template == null;
    }

}
