/*
 * Carries a public key request as a sequence of three values: a key type wrapped in
 * AsymmetricCipher, and subject and issuer common names each wrapped in FlexString. The parameter
 * constructor wraps raw int and String values, while the empty constructor leaves all three fields
 * null so that doDecode can fill them from a UperInputStream. doEncode and doDecode walk the
 * fields in the same fixed order (key type, subject, issuer), and that shared order is the layout
 * of the encoded data. equals and hashCode cover all three fields, and a null field counts as 0 in
 * the hash.
 */
package br.com.jalvalor.icpm.messages.entities.body;

import br.com.jalvalor.icpm.messages.base.Body;
import br.com.jalvalor.icpm.messages.base.types.TextualType;
import br.com.jalvalor.icpm.messages.base.types.asn1.Sequence;
import br.com.jalvalor.icpm.messages.base.types.string.FlexString;
import br.com.jalvalor.icpm.messages.base.util.Codec;
import br.com.jalvalor.icpm.messages.entities.body.basic.AsymmetricCipher;
import br.com.jalvalor.icpm.per.unaligned.Preamble;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import esec.print.PrintUtil;

public class PublicKeyRequestBody extends Sequence implements Body {

    /**
     * Null until it is set by the parameter constructor, the setter or doDecode; the other two
     * fields follow the same rule.
     */
    private AsymmetricCipher keyType;

    private FlexString        subjectCN;

    private FlexString        issuerCN;

    /**
     * Creates an empty PublicKeyRequestBody.
     */
    public PublicKeyRequestBody() {
        super();
    }

    /**
     * Creates a PublicKeyRequestBody with the specified parameters.
     * @param asymmetricCipher the asymmetric cipher type of the key.
     * @param subjectCN the subject common name.
     * @param issuerCN the issuer common name.
     */
    public PublicKeyRequestBody(final int asymmetricCipher, final String subjectCN, final String issuerCN) {
        super();
        // The int goes straight into AsymmetricCipher and this constructor does no range check of
        // its own.
        this.keyType = new AsymmetricCipher(asymmetricCipher);
        this.subjectCN = new FlexString(subjectCN);
        this.issuerCN = new FlexString(issuerCN);
    }

    /**
     * @see br.com.jalvalor.icpm.messages.base.Body#getPreamble()
     */
    @Override
    public Preamble getPreamble() {
        // Returns null, so this body supplies no preamble of its own; doDecode also ignores the
        // preamble it is given.
        return null;
    }

    /**
     * @see br.com.jalvalor.icpm.messages.base.types.asn1.Sequence#doEncode(br.com.jalvalor.icpm.per.unaligned.UperOutputStream)
     */
    @Override
    protected void doEncode(final UperOutputStream out) {
        // doDecode tells fields apart only by the order of its calls, so this write order must
        // match its read order. subjectCN and issuerCN share the class FlexString, so swapping
        // them in one method alone would silently exchange the two names instead of failing.
        Codec.encode(out, this.keyType);
        Codec.encode(out, this.subjectCN);
        Codec.encode(out, this.issuerCN);
    }

    /**
     * @see br.com.jalvalor.icpm.messages.base.types.asn1.Sequence#doDecode(br.com.jalvalor.icpm.per.unaligned.UperInputStream, br.com.jalvalor.icpm.per.unaligned.Preamble)
     */
    @Override
    protected void doDecode(final UperInputStream in, final Preamble preamble) {
        // The preamble argument is not used. Each cast assumes Codec.decode returns an instance of
        // the class it was asked for.
        this.keyType = (AsymmetricCipher) Codec.decode(in, AsymmetricCipher.class);
        this.subjectCN = (FlexString) Codec.decode(in, FlexString.class);
        this.issuerCN = (FlexString) Codec.decode(in, FlexString.class);
    }

    /**
     * @return the keyType value.
     */
    public AsymmetricCipher getKeyType() {
        return this.keyType;
    }

    /**
     * Sets the keyType value.
     * @param keyType the keyType to set.
     */
    public void setKeyType(final AsymmetricCipher keyType) {
        this.keyType = keyType;
    }

    /**
     * @return the subjectCN value.
     */
    public TextualType getSubjectCN() {
        return this.subjectCN;
    }

    /**
     * Sets the subjectCN value.
     * @param subjectCN the subjectCN to set.
     */
    public void setSubjectCN(final FlexString subjectCN) {
        this.subjectCN = subjectCN;
    }

    /**
     * @return the issuerCN value.
     */
    public TextualType getIssuerCN() {
        return this.issuerCN;
    }

    /**
     * Sets the issuerCN value.
     * @param issuerCN the issuerCN to set.
     */
    public void setIssuerCN(final FlexString issuerCN) {
        this.issuerCN = issuerCN;
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return toString(0);
    }

    /**
     * @see br.com.jalvalor.icpm.messages.base.types.asn1.Sequence#toString(int)
     */
    @Override
    public String toString(final int level) {
        StringBuffer sb = new StringBuffer();
        // The header gets only the class, while each attribute and the footer also get the nesting
        // level.
        sb.append(PrintUtil.header(getClass()));
        sb.append(PrintUtil.attribute(level, "keyType", this.keyType));
        sb.append(PrintUtil.attribute(level, "subjectCN", this.subjectCN));
        sb.append(PrintUtil.attribute(level, "issuerCN", this.issuerCN));
        sb.append(PrintUtil.footer(level));

        return sb.toString();
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Folds issuerCN, keyType and subjectCN with multiplier 31, and a null field adds 0. With
        // all three null the result is ((1*31)*31)*31 = 29791. The fields are hashed in a
        // different order from the encoding order, which has no effect on consistency with equals.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.issuerCN == null) ? 0 : this.issuerCN.hashCode());
        result = prime * result + ((this.keyType == null) ? 0 : this.keyType.hashCode());
        result = prime * result + ((this.subjectCN == null) ? 0 : this.subjectCN.hashCode());
        return result;
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Compares exact classes rather than using instanceof, so an instance of a subclass never
        // equals a PublicKeyRequestBody, even when all fields match.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final PublicKeyRequestBody other = (PublicKeyRequestBody) obj;
        // Two null fields count as equal, while a null on only one side makes the objects unequal;
        // keyType and subjectCN below follow the same rule.
        if (this.issuerCN == null) {
            if (other.issuerCN != null) {
                return false;
            }
        }
        else if (!this.issuerCN.equals(other.issuerCN)) {
            return false;
        }
        if (this.keyType == null) {
            if (other.keyType != null) {
                return false;
            }
        }
        else if (!this.keyType.equals(other.keyType)) {
            return false;
        }
        if (this.subjectCN == null) {
            if (other.subjectCN != null) {
                return false;
            }
        }
        else if (!this.subjectCN.equals(other.subjectCN)) {
            return false;
        }
        return true;
    }
}
