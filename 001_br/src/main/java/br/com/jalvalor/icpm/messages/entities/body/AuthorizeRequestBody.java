/*
 * Holds the fields of an immediate-signature authorize request and converts them to and from an
 * unaligned PER bit stream. The constructor wraps raw Java values in the message's field types.
 * getPreamble pairs dataType with its default value. doEncode and doDecode walk the five fields in
 * one fixed order, so a decoded body mirrors an encoded one. Accessors expose the wrapped field
 * objects, and toString, hashCode and equals cover all five fields.
 */
package br.com.jalvalor.icpm.messages.entities.body;

import br.com.jalvalor.icpm.messages.base.Body;
import br.com.jalvalor.icpm.messages.base.types.asn1.OctetString;
import br.com.jalvalor.icpm.messages.base.types.asn1.Sequence;
import br.com.jalvalor.icpm.messages.base.util.Codec;
import br.com.jalvalor.icpm.messages.entities.body.basic.DataType;
import br.com.jalvalor.icpm.messages.entities.simple.CertificateId;
import br.com.jalvalor.icpm.messages.entities.simple.TemplateId;
import br.com.jalvalor.icpm.messages.entities.template.TemplateParams;
import br.com.jalvalor.icpm.per.unaligned.Preamble;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import esec.print.PrintUtil;
import esec.util.Arrays;

/**
 * Corpo da pedido da operacao de assinatura imediata, AuthorizeRequest.
 * 
 * 
 */
public class AuthorizeRequestBody extends Sequence implements Body {

    /**
     * Shared default for dataType, passed as the default both to getPreamble and to doEncode, so
     * the two places must keep using this same value.
     */
    private static final DataType DEFAULT_DATA_TYPE = new DataType(0);

    /**
     * Starts at the default, so a body built with the no-argument constructor already carries a
     * dataType.
     */
    private DataType dataType = DEFAULT_DATA_TYPE;

    private OctetString data;

    private CertificateId certificateId;

    private TemplateId templateId;

    private TemplateParams templateParams;

    public AuthorizeRequestBody() {
    }

    /**
     * Converts the plain arguments into field objects. A null dataType falls back to the default.
     * A null or empty templateParams array leaves templateParams null instead of building an empty
     * TemplateParams. The data bytes and both ids are always wrapped.
     */
    public AuthorizeRequestBody(final byte[] data, final int certificateId, final int templateId,
                                final Object[] templateParams, DataType dataType) {
        this.dataType = (dataType == null) ? DEFAULT_DATA_TYPE : dataType;
        this.data = new OctetString(data);
        this.certificateId = new CertificateId(certificateId);
        this.templateId = new TemplateId(templateId);
        this.templateParams = Arrays.isEmpty(templateParams) ? null : TemplateParams.of(templateParams);
    }

    @Override
    public Preamble getPreamble() {
        // Only dataType is listed with a default here, matching the three-argument encode call for
        // it; the other fields are encoded without a default. A new defaulted field has to be
        // added here, in doEncode with its default, and in doDecode with the preamble, all in the
        // same position.
        return Preamble.ofSequence(new Object[] {this.dataType}, new Object[] {DEFAULT_DATA_TYPE});
    }

    @Override
    protected void doEncode(final UperOutputStream output) {
        // Write order is dataType, data, certificateId, templateId, templateParams; doDecode must
        // read in exactly this order or every later field is misread.
        Codec.encode(output, this.dataType, DEFAULT_DATA_TYPE);
        Codec.encode(output, this.data);
        Codec.encode(output, this.certificateId);
        Codec.encode(output, this.templateId);
        Codec.encode(output, this.templateParams);
    }

    @Override
    protected void doDecode(final UperInputStream input, final Preamble preamble) {
        // dataType is the only field decoded with the preamble, since it is the only one given a
        // default when encoded.
        this.dataType = Codec.decode(input, DataType.class, preamble);
        this.data = Codec.decode(input, OctetString.class);
        this.certificateId = Codec.decode(input, CertificateId.class);
        this.templateId = Codec.decode(input, TemplateId.class);
        this.templateParams = Codec.decode(input, TemplateParams.class);
    }

    public DataType getDataType() {
        return this.dataType;
    }

    public void setDataType(final DataType dataType) {
        this.dataType = dataType;
    }

    public OctetString getData() {
        return this.data;
    }

    public void setData(final OctetString hash) {
        this.data = hash;
    }

    public CertificateId getCertificateId() {
        return this.certificateId;
    }

    public void setCertificateId(final CertificateId certificateId) {
        this.certificateId = certificateId;
    }

    public TemplateId getTemplateId() {
        return this.templateId;
    }

    public void setTemplateId(final TemplateId templateId) {
        this.templateId = templateId;
    }

    public TemplateParams getTemplateParams() {
        return this.templateParams;
    }

    public void setTemplateParams(final TemplateParams templateParams) {
        this.templateParams = templateParams;
    }

    @Override
    public String toString() {
        return this.toString(0);
    }

    @Override
    public String toString(final int tabCount) {
        // Indents each attribute by tabCount so nested bodies can print at deeper levels; the
        // no-argument toString uses level 0.
        return PrintUtil.header(this.getClass()) + PrintUtil.attribute(tabCount, "dataType", this.dataType)
               + PrintUtil.attribute(tabCount, "data", this.data)
               + PrintUtil.attribute(tabCount, "certificateId", this.certificateId)
               + PrintUtil.attribute(tabCount, "templateId", this.templateId)
               + PrintUtil.attribute(tabCount, "templateParams", this.templateParams) + PrintUtil.footer(tabCount);
    }

    @Override
    public int hashCode() {
        // Combines all five fields with the usual 31 multiplier, a null field adding 0; with every
        // field null the result is 31^5 = 28629151. It uses the same fields as equals, so equal
        // bodies hash alike.
        final int prime = 31;
        int result = 1;
        result = prime * result
                 + ((this.certificateId == null) ? 0 : this.certificateId.hashCode());
        result = prime * result + ((this.data == null) ? 0 : this.data.hashCode());
        result = prime * result + ((this.dataType == null) ? 0 : this.dataType.hashCode());
        result = prime * result + ((this.templateId == null) ? 0 : this.templateId.hashCode());
        result = prime * result + ((this.templateParams == null) ? 0 : this.templateParams.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        boolean result = true;
        // Requires the exact same runtime class, so a subclass instance never equals this one.
        // Each field is then compared with null equal only to null, returning false at the first
        // difference.
        if (this != obj) {
            if (obj == null) {
                result = false;
            } else if (this.getClass() != obj.getClass()) {
                result = false;
            } else {
                final AuthorizeRequestBody other = (AuthorizeRequestBody) obj;
                if (this.certificateId == null) {
                    if (other.certificateId != null) {
                        return false;
                    }
                } else if (!this.certificateId.equals(other.certificateId)) {
                    return false;
                }
                if (this.data == null) {
                    if (other.data != null) {
                        return false;
                    }
                } else if (!this.data.equals(other.data)) {
                    return false;
                }
                if (this.dataType == null) {
                    if (other.dataType != null) {
                        return false;
                    }
                } else if (!this.dataType.equals(other.dataType)) {
                    return false;
                }
                if (this.templateId == null) {
                    if (other.templateId != null) {
                        return false;
                    }
                } else if (!this.templateId.equals(other.templateId)) {
                    return false;
                }
                if (this.templateParams == null) {
                    if (other.templateParams != null) {
                        return false;
                    }
                } else if (!this.templateParams.equals(other.templateParams)) {
                    result = false;
                }
            }
        }
        return result;
    }
}
