/*
 * ASN.1 sequence pairing a TemplateId with a FlexStringTemplate body. doEncode writes the id and
 * then the body, and doDecode reads them back in exactly that order, so the two methods must be
 * changed together or decoding will misread the stream. equals and hashCode both look at the same
 * two fields, and two null fields count as equal.
 */
package br.com.jalvalor.icpm.messages.entities.template;

import br.com.jalvalor.icpm.messages.base.types.asn1.Sequence;
import br.com.jalvalor.icpm.messages.base.util.Codec;
import br.com.jalvalor.icpm.messages.entities.simple.TemplateId;
import br.com.jalvalor.icpm.per.unaligned.Preamble;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import esec.print.PrintUtil;

public class Template extends Sequence {
	private TemplateId templateId;
	private FlexStringTemplate body;
	
	public Template() {
		super();
	}
	
	public Template(TemplateId templateId, FlexStringTemplate body) {
		this.templateId = templateId;
		this.body = body;
	}

	/**
	 * Returns null, and doDecode ignores the preamble it receives, so both fields are written and
	 * read unconditionally.
	 */
	protected Preamble getPreamble() {
		return null;
	}

	protected void doEncode(UperOutputStream out) {
		Codec.encode(out, templateId);
		Codec.encode(out, body);
	}

	protected void doDecode(UperInputStream in, Preamble preamble) {
		// The id must be read before the body because doEncode wrote it first.
		templateId = (TemplateId) Codec.decode(in, TemplateId.class);
		body = (FlexStringTemplate) Codec.decode(in, FlexStringTemplate.class);
	}

	public TemplateId getTemplateId() {
		return templateId;
	}
	
	public void setTemplateId(TemplateId templateId) {
		this.templateId = templateId;
	}
	
	public FlexStringTemplate getBody() {
		return body;
	}

	public void setBody(FlexStringTemplate body) {
		this.body = body;
	}

	public String toString() {
		return toString(0);
	}

	/**
	 * Prints the class header, then each field at the given indent, then the footer; toString()
	 * uses indent 0.
	 */
	public String toString(int indent) {
		return PrintUtil.header(getClass())
				+ PrintUtil.attribute(indent, "templateId", templateId)
				+ PrintUtil.attribute(indent, "body", body)
				+ PrintUtil.footer(indent);
	}

	/**
	 * A null field contributes 0, which keeps hashing consistent with equals treating two null
	 * fields as equal.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((body == null) ? 0 : body.hashCode());
		result = prime * result
				+ ((templateId != null) ? templateId.hashCode() : 0);

		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison, so a subclass instance with equal fields never equals a plain
		// Template.
		if (this.getClass() != obj.getClass())
			return false;
		Template other = (Template) obj;
		if (body == null) {
			if (other.body != null)
				return false;
		} else if (!body.equals(other.body))
			return false;
		if (templateId == null) {
			if (other.templateId != null)
				return false;
		} else if (!templateId.equals(other.templateId))
			return false;

		return true;
	}
}
