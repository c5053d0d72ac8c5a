/*
 * Holds a request made of an apName text, a numeric template id and optional template parameters,
 * encoded as an unaligned PER SEQUENCE of two mandatory components followed by one OPTIONAL
 * component. The three-argument constructor wraps the raw values and turns an empty parameter
 * array into a null field. getPreamble reports that field so its presence can be recorded, and
 * doDecode reads apName and templateId plainly before handing the preamble to the templateParams
 * read. equals and hashCode compare all three fields null-safely.
 */
package br.com.jalvalor.icpm.messages.entities.body;

import br.com.jalvalor.icpm.messages.base.Body;
import br.com.jalvalor.icpm.messages.base.types.TextualType;
import br.com.jalvalor.icpm.messages.base.types.asn1.Sequence;
import br.com.jalvalor.icpm.messages.base.types.string.FlexString;
import br.com.jalvalor.icpm.messages.base.util.Codec;
import br.com.jalvalor.icpm.messages.entities.simple.TemplateId;
import br.com.jalvalor.icpm.messages.entities.template.TemplateParams;
import br.com.jalvalor.icpm.per.unaligned.Preamble;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import esec.print.PrintUtil;
import esec.util.Arrays;

/**
 * ICP-Mobile HSM PIN Request body.
 * 
 * DEFINITION {@code
 * HsmPinRequestBody ::= SEQUENCE {
 *   apName         FlexString,
 *   templateId     TemplateId,
 *   templateParams TemplateParams OPTIONAL
 * }
 * }
 * 
 */
public class HsmPinRequestBody extends Sequence implements Body {

    private FlexString apName;
	
	private TemplateId templateId;
	
	/**
	 * Null when no parameters are given. It is the only component the preamble covers.
	 */
	private TemplateParams templateParams;

    public HsmPinRequestBody() {
        super();
    }

	public HsmPinRequestBody(String apName, int templateId, Object[] templateParams) {
		super();
		this.apName = new FlexString(apName);
		this.templateId = new TemplateId(templateId);
        // When Arrays.isEmpty reports the array empty, the field stays null and the OPTIONAL
        // component is left out; otherwise TemplateParams.of builds it from the raw objects.
        this.templateParams = Arrays.isEmpty(templateParams) ? null : TemplateParams.of(templateParams);
	}

    /**
     * Lists the one OPTIONAL field, templateParams, with no default.
     */
    public Preamble getPreamble() {
        // The null in the second array sits at the same index as templateParams and matches the
        // null default that doEncode passes.
        return Preamble.ofSequence(new Object[] {this.templateParams}, new Object[] {null});
    }

	@Override
	protected void doEncode(UperOutputStream out) {
		Codec.encode(out, this.apName);
		Codec.encode(out, this.templateId);
		// Only this call takes a default argument, because the first two components are mandatory.
		Codec.encode(out, this.templateParams, null);
	}

	@Override
	protected void doDecode(UperInputStream in, Preamble preamble) {
		this.apName = (FlexString) Codec.decode(in, FlexString.class);
		this.templateId = (TemplateId) Codec.decode(in, TemplateId.class);
		// The mandatory fields are read without the preamble; only templateParams consults it, and
		// the read order must match doEncode.
		this.templateParams = (TemplateParams) Codec.decode(in, TemplateParams.class, preamble);
	}

    /**
     * Returns the wider TextualType, while the setter still requires a FlexString.
     */
    public TextualType getApName() {
		return apName;
	}

	public void setApName(FlexString apName) {
		this.apName = apName;
	}

	public TemplateId getTemplateId() {
		return templateId;
	}

	public void setTemplateId(TemplateId templateId) {
		this.templateId = templateId;
	}

	public TemplateParams getTemplateParams() {
		return templateParams;
	}

	public void setTemplateParams(TemplateParams templateParams) {
		this.templateParams = templateParams;
	}

    @Override
    public String toString() {
        return toString(0);
    }

    public String toString(int level) {
        return
            PrintUtil.header(getClass()) +
            PrintUtil.attribute(level, "apName", apName) +
            PrintUtil.attribute(level, "templateId", templateId) +
            PrintUtil.attribute(level, "templateParams", templateParams) +
            PrintUtil.footer(level);
    }

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Worked value: with all fields null the result is ((31 + 0) * 31 + 0) * 31 + 0 = 29791.
		result = prime * result + ((apName == null) ? 0 : apName.hashCode());
		result = prime * result
				+ ((templateId == null) ? 0 : templateId.hashCode());
		result = prime * result
				+ ((templateParams == null) ? 0 : templateParams.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		HsmPinRequestBody other = (HsmPinRequestBody) obj;
		if (apName == null) {
			if (other.apName != null)
				return false;
		} else if (!apName.equals(other.apName))
			return false;
		if (templateId == null) {
			if (other.templateId != null)
				return false;
		} else if (!templateId.equals(other.templateId))
			return false;
		if (templateParams == null) {
			if (other.templateParams != null)
				return false;
		} else if (!templateParams.equals(other.templateParams))
			return false;
		return true;
	}

}
