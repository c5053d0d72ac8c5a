/*
 * Holds a signature request as a sequence of four optional or defaulted fields (the cost,
 * complex-document flag, apName and data type) followed by four mandatory ones (the hash,
 * certificate id, template id and template parameters). The convenience constructor converts plain
 * values into message types and falls back to the shared defaults. getPreamble pairs each of the
 * leading four with its default, doEncode writes all eight through Codec, and doDecode reads the
 * leading four against the preamble and the rest unconditionally, in the same order.
 */
package br.com.jalvalor.icpm.messages.entities.body;

import br.com.jalvalor.icpm.messages.base.Body;
import br.com.jalvalor.icpm.messages.base.types.TextualType;
import br.com.jalvalor.icpm.messages.base.types.asn1.BOOLEAN;
import br.com.jalvalor.icpm.messages.base.types.asn1.OctetString;
import br.com.jalvalor.icpm.messages.base.types.asn1.Sequence;
import br.com.jalvalor.icpm.messages.base.types.numeric.Nat16;
import br.com.jalvalor.icpm.messages.base.types.string.FlexString;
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
 * Corpo do pedido da operacao de assinatura de um documento, SignatureRequest (type 5).
 */
public class SignatureRequestBody extends Sequence implements Body {

    /**
     * Defaults, shared by the constructor fallbacks, the preamble and the encoder.
     */
    private static final Nat16 DEFAULT_SIGNATURE_COST = new Nat16(0);
    /**
     * Example: new BOOLEAN(true) from the constructor equals this default through BOOLEAN.equals
     * even though it is a different object, while new BOOLEAN(false) does not.
     */
    private static final BOOLEAN DEFAULT_COMPLEX_DOCUMENT = BOOLEAN.TRUE;
    /**
     * Used both when the constructor receives a null dataType and as the value a no-argument body
     * starts with.
     */
    private static final DataType DEFAULT_DATA_TYPE = new DataType(0);

    /**
     * The initializers give the no-argument constructor the defaults; doDecode then replaces them
     * with what Codec returns.
     */
    private Nat16 signatureCost = DEFAULT_SIGNATURE_COST;

    private BOOLEAN complexDocument = DEFAULT_COMPLEX_DOCUMENT;

    private FlexString apName;

    private DataType dataType = DEFAULT_DATA_TYPE;

    private OctetString data;

    private CertificateId certificateId;

    private TemplateId templateId;

    private TemplateParams templateParams;

    public SignatureRequestBody() {
    }

    /**
     * Costs of zero or below and a null dataType take their defaults; a null apName stays null.
     * templateParams becomes null when Arrays.isEmpty reports the array empty.
     */
    public SignatureRequestBody(final int signatureCost, final boolean complexDocument, final String apName,
                                final byte[] hash, final int certificateId, final int templateId,
                                final Object[] templateParams, final DataType dataType) {
        // Example: 0 or -3 gives DEFAULT_SIGNATURE_COST and 120 gives new Nat16(120); 70000 is
        // kept here and refused only when Nat16 encodes it.
        this.signatureCost = (signatureCost <= 0) ? DEFAULT_SIGNATURE_COST : new Nat16(signatureCost);
        // A new instance even for true; the default is related to it by equals, not identity.
        this.complexDocument = new BOOLEAN(complexDocument);
        // Null rather than a FlexString, to match the null default that getPreamble and doEncode
        // give apName.
        this.apName = (null == apName) ? null : new FlexString(apName);
        this.dataType = (dataType == null) ? DEFAULT_DATA_TYPE : dataType;
        // Wrapped without copying, so later changes to the caller's hash array show in this body.
        this.data = new OctetString(hash);
        this.certificateId = new CertificateId(certificateId);
        this.templateId = new TemplateId(templateId);
        // Example: an array such as {5, 7} goes to TemplateParams.of; the ids are wrapped without
        // checks of their own.
        this.templateParams = Arrays.isEmpty(templateParams) ? null : TemplateParams.of(templateParams);
    }

    /**
     * The fields array and the defaults array are matched by index, so reordering one without the
     * other pairs a field with the wrong default.
     */
    @Override
    public Preamble getPreamble() {
        // The four optional or defaulted fields in encoding order, each paired with its default.
        return Preamble.ofSequence(new Object[] {this.signatureCost, this.complexDocument, this.apName, this.dataType},
                                   new Object[] {DEFAULT_SIGNATURE_COST, DEFAULT_COMPLEX_DOCUMENT, null, DEFAULT_DATA_TYPE});
    }

    @Override
    protected void doEncode(final UperOutputStream output) {
        // The defaulted fields come first, then the mandatory ones; doDecode reads in this order.
        Codec.encode(output, this.signatureCost, DEFAULT_SIGNATURE_COST);
        Codec.encode(output, this.complexDocument, DEFAULT_COMPLEX_DOCUMENT);
        // Its null default sits at index 2 of the getPreamble defaults array; change the two
        // together.
        Codec.encode(output, this.apName, null);
        Codec.encode(output, this.dataType, DEFAULT_DATA_TYPE);
        Codec.encode(output, this.data);
        Codec.encode(output, this.certificateId);
        Codec.encode(output, this.templateId);
        Codec.encode(output, this.templateParams);
    }

    @Override
    protected void doDecode(final UperInputStream input, final Preamble preamble) {
        // These four reads take the preamble and must stay in the order their entries have in
        // getPreamble.
        this.signatureCost = Codec.decode(input, Nat16.class, preamble);
        this.complexDocument = Codec.decode(input, BOOLEAN.class, preamble);
        this.apName = Codec.decode(input, FlexString.class, preamble);
        this.dataType = Codec.decode(input, DataType.class, preamble);
        // The mandatory four take no preamble; adding or moving a field on one side only shifts
        // every later read.
        this.data = Codec.decode(input, OctetString.class);
        this.certificateId = Codec.decode(input, CertificateId.class);
        this.templateId = Codec.decode(input, TemplateId.class);
        this.templateParams = Codec.decode(input, TemplateParams.class);
    }

    /**
     * May return the shared DEFAULT_SIGNATURE_COST instance itself; decoding into it would alter
     * the default for every body.
     */
    public Nat16 getSignatureCost() {
        return this.signatureCost;
    }

    public BOOLEAN getComplexDocument() {
        return this.complexDocument;
    }

    /**
     * Null when the convenience constructor got a null apName.
     */
    public TextualType getApName() {
        return this.apName;
    }

    /**
     * May be the shared DEFAULT_DATA_TYPE instance or the DataType the caller passed in, not a
     * copy.
     */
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
        // Prints the header for the runtime class, then all eight fields in encoding order, with
        // tabCount passed to each attribute and the footer.
        return PrintUtil.header(this.getClass()) + PrintUtil.attribute(tabCount, "signatureCost", this.signatureCost)
               + PrintUtil.attribute(tabCount, "complexDocument", this.complexDocument)
               + PrintUtil.attribute(tabCount, "apName", this.apName)
               + PrintUtil.attribute(tabCount, "dataType", this.dataType)
               + PrintUtil.attribute(tabCount, "data", this.data)
               + PrintUtil.attribute(tabCount, "certificateId", this.certificateId)
               + PrintUtil.attribute(tabCount, "templateId", this.templateId)
               + PrintUtil.attribute(tabCount, "templateParams", this.templateParams)
               + PrintUtil.footer(tabCount);
    }

    @Override
    public int hashCode() {
        // Uses the same eight fields as equals. Keep the two in step.
        final int prime = 31;
        int result = 1;
        // Example: two bodies differing only in complexDocument differ here by 6 times 31 to the
        // sixth power, the gap between 1237 and 1231 carried through the six later fields, modulo
        // int overflow.
        result = prime * result + ((this.signatureCost == null) ? 0 : this.signatureCost.hashCode());
        result = prime * result + ((this.complexDocument == null) ? 0 : this.complexDocument.hashCode());
        result = prime * result + ((this.apName == null) ? 0 : this.apName.hashCode());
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
        final SignatureRequestBody other = (SignatureRequestBody) obj;
        // A null field matches only a null field.
        return (this.signatureCost != null ? this.signatureCost.equals(other.signatureCost) : other.signatureCost == null)
               && (this.complexDocument != null ? this.complexDocument.equals(other.complexDocument) : other.complexDocument == null)
               && (this.apName != null ? this.apName.equals(other.apName) : other.apName == null)
               && (this.dataType != null ? this.dataType.equals(other.dataType) : other.dataType == null)
               && (this.data != null ? this.data.equals(other.data) : other.data == null)
               && (this.certificateId != null ? this.certificateId.equals(other.certificateId) : other.certificateId == null)
               && (this.templateId != null ? this.templateId.equals(other.templateId) : other.templateId == null)
               && (this.templateParams != null ? this.templateParams.equals(other.templateParams) : other.templateParams == null);
    }

}
