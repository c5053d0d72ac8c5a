/*
 * Holds a revocation response as a sequence of a defaulted data type followed by four mandatory
 * fields: the hash bytes, certificate id, template id and template parameters, all written and
 * read through Codec. The preamble compares dataType with DEFAULT_DATA_TYPE, doEncode writes the
 * five fields in order, and doDecode reads them back in that order, passing the preamble only for
 * dataType. The no-argument constructor leaves every field but dataType null for decoding to fill.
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
 * Body of a revocation response (type 18): the hash the user signs to confirm revoking a
 * certificate, laid out like AuthorizeRequestBody.
 */
public class RevocationResponseBody extends Sequence implements Body {

    /**
     * Default for dataType, shared by the preamble and the encoder. The constructor takes no data
     * type, so it always sends this default.
     */
    private static final DataType DEFAULT_DATA_TYPE = new DataType(0);

    /**
     * Starts at the default for both constructors; doDecode replaces it with the result Codec
     * gives for the preamble.
     */
    private DataType dataType = DEFAULT_DATA_TYPE;

    private OctetString data;

    private CertificateId certificateId;

    private TemplateId templateId;

    private TemplateParams templateParams;

    public RevocationResponseBody() {
    }

    /**
     * templateParams becomes null when Arrays.isEmpty reports the array empty.
     */
    public RevocationResponseBody(final byte[] hash, final int certificateId, final int templateId,
                                  final Object[] templateParams) {
        // Wrapped without copying, so later changes to the caller's hash array show in this body
        // and its hash.
        this.data = new OctetString(hash);
        this.certificateId = new CertificateId(certificateId);
        this.templateId = new TemplateId(templateId);
        // Example: a non-empty array such as {5, 7} is handed to TemplateParams.of; the two ids
        // above are wrapped without checks of their own.
        this.templateParams = Arrays.isEmpty(templateParams) ? null : TemplateParams.of(templateParams);
    }

    @Override
    public Preamble getPreamble() {
        // Only dataType is listed, paired by index with DEFAULT_DATA_TYPE; a field added here
        // needs its default at the same index and matching Codec calls in doEncode and doDecode.
        return Preamble.ofSequence(new Object[] {this.dataType}, new Object[] {DEFAULT_DATA_TYPE});
    }

    @Override
    protected void doEncode(final UperOutputStream output) {
        // Same order as doDecode.
        Codec.encode(output, this.dataType, DEFAULT_DATA_TYPE);
        // The mandatory four are written with no default, after dataType.
        Codec.encode(output, this.data);
        Codec.encode(output, this.certificateId);
        Codec.encode(output, this.templateId);
        Codec.encode(output, this.templateParams);
    }

    @Override
    protected void doDecode(final UperInputStream input, final Preamble preamble) {
        // The one read that takes the preamble; the four after it are read unconditionally.
        this.dataType = Codec.decode(input, DataType.class, preamble);
        this.data = Codec.decode(input, OctetString.class);
        this.certificateId = Codec.decode(input, CertificateId.class);
        this.templateId = Codec.decode(input, TemplateId.class);
        this.templateParams = Codec.decode(input, TemplateParams.class);
    }

    public DataType getDataType() {
        return this.dataType;
    }

    public OctetString getData() {
        return this.data;
    }

    public CertificateId getCertificateId() {
        return this.certificateId;
    }

    public TemplateId getTemplateId() {
        return this.templateId;
    }

    public TemplateParams getTemplateParams() {
        return this.templateParams;
    }

    @Override
    public String toString() {
        return this.toString(0);
    }

    @Override
    public String toString(final int tabCount) {
        // Prints the header for the runtime class, then the five fields in encoding order, with
        // tabCount passed to each attribute and the footer.
        return PrintUtil.header(this.getClass()) + PrintUtil.attribute(tabCount, "dataType", this.dataType)
               + PrintUtil.attribute(tabCount, "data", this.data)
               + PrintUtil.attribute(tabCount, "certificateId", this.certificateId)
               + PrintUtil.attribute(tabCount, "templateId", this.templateId)
               + PrintUtil.attribute(tabCount, "templateParams", this.templateParams) + PrintUtil.footer(tabCount);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the five fields in the order equals checks them, using 0 for null, so equal bodies
        // hash alike.
        result = prime * result + ((this.dataType == null) ? 0 : this.dataType.hashCode());
        result = prime * result + ((this.data == null) ? 0 : this.data.hashCode());
        result = prime * result + ((this.certificateId == null) ? 0 : this.certificateId.hashCode());
        result = prime * result + ((this.templateId == null) ? 0 : this.templateId.hashCode());
        result = prime * result + ((this.templateParams == null) ? 0 : this.templateParams.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || this.getClass() != obj.getClass()) {
            return false;
        }
        final RevocationResponseBody other = (RevocationResponseBody) obj;
        // A null field matches only a null field.
        return (this.dataType != null ? this.dataType.equals(other.dataType) : other.dataType == null)
               && (this.data != null ? this.data.equals(other.data) : other.data == null)
               && (this.certificateId != null ? this.certificateId.equals(other.certificateId) : other.certificateId == null)
               && (this.templateId != null ? this.templateId.equals(other.templateId) : other.templateId == null)
               && (this.templateParams != null ? this.templateParams.equals(other.templateParams) : other.templateParams == null);
    }
}
