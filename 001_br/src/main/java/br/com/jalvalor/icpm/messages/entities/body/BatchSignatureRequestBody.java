/*
 * Holds a batch signature request and carries it through an unaligned PER stream. Its fields are a
 * signature cost, an optional name text, certificate and template ids, template parameters and the
 * batch of data items. The constructor normalises its arguments into field objects. getPreamble
 * lists signatureCost and apName against their defaults. doEncode and doDecode process the six
 * fields in one fixed order, giving defaults and the preamble only to those two. The details
 * object is stored by reference, so later changes to it show up when the body is encoded.
 */
package br.com.jalvalor.icpm.messages.entities.body;

import br.com.jalvalor.icpm.messages.base.Body;
import br.com.jalvalor.icpm.messages.base.types.TextualType;
import br.com.jalvalor.icpm.messages.base.types.asn1.Sequence;
import br.com.jalvalor.icpm.messages.base.types.numeric.Nat16;
import br.com.jalvalor.icpm.messages.base.types.string.FlexString;
import br.com.jalvalor.icpm.messages.base.util.Codec;
import br.com.jalvalor.icpm.messages.entities.body.basic.BatchSignatureRequestDetails;
import br.com.jalvalor.icpm.messages.entities.simple.CertificateId;
import br.com.jalvalor.icpm.messages.entities.simple.TemplateId;
import br.com.jalvalor.icpm.messages.entities.template.TemplateParams;
import br.com.jalvalor.icpm.per.unaligned.Preamble;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import esec.print.PrintUtil;
import esec.util.Arrays;

/**
 * Pedido da operacao de assinatura em massa, BatchSignatureRequest.
 * 
 * 
 */
public class BatchSignatureRequestBody extends Sequence implements Body {

    /**
     * Default cost of 0, shared by the constructor, getPreamble and doEncode, which must all use
     * this same value.
     */
    private static final Nat16 DEFAULT_SIGNATURE_COST = new Nat16(0);

    /**
     * Initialised to the default so a body from the no-argument constructor already has a cost
     * set.
     */
    private Nat16 signatureCost = DEFAULT_SIGNATURE_COST;

    private FlexString apName;

    private CertificateId certificateId;

    private TemplateId templateId;

    private TemplateParams templateParams;

    /**
     * Details of the items to sign, held by reference as supplied to the constructor or setter.
     */
    private BatchSignatureRequestDetails datas;

    public BatchSignatureRequestBody() {
    }

    /**
     * A cost of zero or below becomes the default: -3 or 0 both give DEFAULT_SIGNATURE_COST, while
     * 5 gives a new Nat16(5). A null apName stays null, matching its null default in the preamble.
     * A null or empty templateParams array leaves templateParams null. The certificate and
     * template ids are always wrapped.
     */
    @SuppressWarnings("PMD.ExcessiveParameterList")
    public BatchSignatureRequestBody(final int signatureCost, final String apName, final int certificateId,
                                     final int templateId, final Object[] templateParams,
                                     final BatchSignatureRequestDetails datas) {
        this.signatureCost = (signatureCost <= 0) ? DEFAULT_SIGNATURE_COST : new Nat16(signatureCost);
        this.apName = (null == apName) ? null : new FlexString(apName);
        this.certificateId = new CertificateId(certificateId);
        this.templateId = new TemplateId(templateId);
        this.templateParams = (Arrays.isEmpty(templateParams)) ? null : TemplateParams.of(templateParams);
        this.datas = datas;
    }

    @Override
    public Preamble getPreamble() {
        // Positions in the two arrays correspond: signatureCost pairs with DEFAULT_SIGNATURE_COST
        // and apName with null. Keep this list, the two three-argument encode calls and the two
        // preamble-based decode calls in matching order.
        return Preamble.ofSequence(new Object[] {this.signatureCost, this.apName},
                                   new Object[] {DEFAULT_SIGNATURE_COST, null});
    }

    @Override
    protected void doEncode(final UperOutputStream output) {
        // Written in the order signatureCost, apName, certificateId, templateId, templateParams,
        // datas; doDecode reads them back in the same sequence.
        Codec.encode(output, this.signatureCost, DEFAULT_SIGNATURE_COST);
        Codec.encode(output, this.apName, null);
        Codec.encode(output, this.certificateId);
        Codec.encode(output, this.templateId);
        Codec.encode(output, this.templateParams);
        Codec.encode(output, this.datas);
    }

    @Override
    protected void doDecode(final UperInputStream input, final Preamble preamble) {
        // The first two fields are decoded with the preamble, matching the two fields encoded with
        // defaults.
        this.signatureCost = Codec.decode(input, Nat16.class, preamble);
        this.apName = Codec.decode(input, FlexString.class, preamble);
        this.certificateId = Codec.decode(input, CertificateId.class);
        this.templateId = Codec.decode(input, TemplateId.class);
        this.templateParams = Codec.decode(input, TemplateParams.class);
        this.datas = Codec.decode(input, BatchSignatureRequestDetails.class);
    }

    public Nat16 getSignatureCost() {
        return this.signatureCost;
    }

    public void setSignatureCost(final Nat16 signatureCost) {
        this.signatureCost = signatureCost;
    }

    /**
     * Exposes the name as TextualType though the field holds a FlexString.
     */
    public TextualType getApName() {
        return this.apName;
    }

    public void setApName(final FlexString apName) {
        this.apName = apName;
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

    public BatchSignatureRequestDetails getDatas() {
        return this.datas;
    }

    public void setDatas(final BatchSignatureRequestDetails datas) {
        this.datas = datas;
    }

    @Override
    public String toString() {
        return this.toString(0);
    }

    @Override
    public String toString(final int tabCount) {
        return PrintUtil.header(this.getClass()) + PrintUtil.attribute(tabCount, "signatureCost", this.signatureCost)
               + PrintUtil.attribute(tabCount, "apName", this.apName)
               + PrintUtil.attribute(tabCount, "certificateId", this.certificateId)
               + PrintUtil.attribute(tabCount, "templateId", this.templateId)
               + PrintUtil.attribute(tabCount, "templateParams", this.templateParams)
               + PrintUtil.attribute(tabCount, "datas", this.datas)
               + PrintUtil.footer(tabCount);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Mixes all six fields with the 31 multiplier, a null field adding 0. The fields are taken
        // in a different order than equals checks them, which does not matter since both use the
        // same set of fields.
        result = prime * result + ((this.apName == null) ? 0 : this.apName.hashCode());
        result = prime * result
                 + ((this.certificateId == null) ? 0 : this.certificateId.hashCode());
        result = prime * result
                 + ((this.signatureCost == null) ? 0 : this.signatureCost.hashCode());
        result = prime * result
                 + ((this.templateId == null) ? 0 : this.templateId.hashCode());
        result = prime * result
                 + ((this.templateParams == null) ? 0 : this.templateParams.hashCode());
        result = prime * result + ((this.datas == null) ? 0 : this.datas.hashCode());
        return result;
    }

    @SuppressWarnings("PMD.NPathComplexity")
    @Override
    public boolean equals(final Object obj) {
        // Same-instance, null and class checks come first. The field checks then return false at
        // the first mismatch, and only the last field, datas, decides the result through the
        // result variable.
        boolean result = true;
        if (this == obj) {
            result = true;
        } else if (obj == null) {
            result = false;
        } else if (this.getClass() != obj.getClass()) {
            result = false;
        } else {
            final BatchSignatureRequestBody other = (BatchSignatureRequestBody) obj;
            if (this.apName == null) {
                if (other.apName != null) {
                    return false;
                }
            } else if (!this.apName.equals(other.apName)) {
                return false;
            }
            if (this.signatureCost == null) {
                if (other.signatureCost != null) {
                    return false;
                }
            } else if (!this.signatureCost.equals(other.signatureCost)) {
                return false;
            }
            if (this.certificateId == null) {
                if (other.certificateId != null) {
                    return false;
                }
            } else if (!this.certificateId.equals(other.certificateId)) {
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
                return false;
            }
            if (this.datas == null) {
                if (other.datas != null) {
                    result = false;
                }
            } else if (!this.datas.equals(other.datas)) {
                result = false;
            }
        }
        return result;
    }

}
