/*
 * Carries a registration request as a sequence of a unique identifier, wrapped in FlexString, and
 * a platform code, wrapped in Platform. The parameter constructor wraps a raw String and int,
 * while the empty constructor leaves both fields null until doDecode reads them from a
 * UperInputStream. doEncode writes the identifier and then the platform, and doDecode reads them
 * in that same order, which is the encoded layout. equals and hashCode compare both fields and
 * treat two nulls as equal.
 */
package br.com.jalvalor.icpm.messages.entities.body;

import br.com.jalvalor.icpm.messages.base.Body;
import br.com.jalvalor.icpm.messages.base.types.asn1.Sequence;
import br.com.jalvalor.icpm.messages.base.types.string.FlexString;
import br.com.jalvalor.icpm.messages.base.util.Codec;
import br.com.jalvalor.icpm.messages.entities.body.basic.Platform;
import br.com.jalvalor.icpm.per.unaligned.Preamble;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import esec.print.PrintUtil;

public class RegistrationRequestBody extends Sequence implements Body {

    /**
     * Null after the empty constructor until it is set or decoded, and platform behaves the same
     * way.
     */
    private FlexString uniqueIdentifier;

    private Platform   platform;

    /**
     * Creates an empty RegistrationRequestBody.
     */
    public RegistrationRequestBody() {
        super();
    }

    /**
     * Creates a RegistrationRequestBody with the specified parameters.
     * @param uniqueIdentifier a handset unique identifier.
     * @param platform the platform of the requestor entity.
     */
    public RegistrationRequestBody(final String uniqueIdentifier, final int platform) {
        super();
        this.uniqueIdentifier = new FlexString(uniqueIdentifier);
        // The int is wrapped in Platform with no range check in this constructor.
        this.platform = new Platform(platform);
    }

    /**
     * @see br.com.jalvalor.icpm.messages.base.Body#getPreamble()
     */
    @Override
    public Preamble getPreamble() {
        // Returns null, so this body provides no preamble; doDecode also ignores the one passed
        // in.
        return null;
    }

    /**
     * @see br.com.jalvalor.icpm.messages.base.types.asn1.Sequence#doEncode(br.com.jalvalor.icpm.per.unaligned.UperOutputStream)
     */
    @Override
    protected void doEncode(final UperOutputStream out) {
        // Identifier first, then platform. doDecode relies on this exact order because it picks up
        // values by position alone.
        Codec.encode(out, this.uniqueIdentifier);
        Codec.encode(out, this.platform);
    }

    /**
     * @see br.com.jalvalor.icpm.messages.base.types.asn1.Sequence#doDecode(br.com.jalvalor.icpm.per.unaligned.UperInputStream, br.com.jalvalor.icpm.per.unaligned.Preamble)
     */
    @Override
    protected void doDecode(final UperInputStream in, final Preamble preamble) {
        // The preamble argument is ignored. Each cast assumes Codec.decode returns the requested
        // class.
        this.uniqueIdentifier = (FlexString) Codec.decode(in, FlexString.class);
        this.platform = (Platform) Codec.decode(in, Platform.class);
    }

    /**
     * @return the uniqueIdentifier value.
     */
    public FlexString getUniqueIdentifier() {
        // Unlike the text getters of the other bodies, this one returns the concrete FlexString
        // rather than TextualType.
        return this.uniqueIdentifier;
    }

    /**
     * Sets the uniqueIdentifier value.
     * @param uniqueIdentifier the uniqueIdentifier to set.
     */
    public void setUniqueIdentifier(final FlexString uniqueIdentifier) {
        this.uniqueIdentifier = uniqueIdentifier;
    }

    /**
     * @return the platform value.
     */
    public Platform getPlatform() {
        return this.platform;
    }

    /**
     * Sets the platform value.
     * @param platform the platform to set.
     */
    public void setPlatform(final Platform platform) {
        this.platform = platform;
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
        sb.append(PrintUtil.header(getClass()));
        // Only the attributes and the footer receive the level; the header is built from the class
        // alone.
        sb.append(PrintUtil.attribute(level, "uniqueIdentifier", this.uniqueIdentifier));
        sb.append(PrintUtil.attribute(level, "platform", this.platform));
        sb.append(PrintUtil.footer(level));

        return sb.toString();
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Folds platform and then uniqueIdentifier with multiplier 31, and a null field adds 0.
        // With both null the result is (1*31)*31 = 961. This order differs from the encoding
        // order, which is harmless here.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.platform == null) ? 0 : this.platform.hashCode());
        result = prime * result + ((this.uniqueIdentifier == null) ? 0 : this.uniqueIdentifier.hashCode());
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
        // An exact class comparison, so a subclass is never equal to a RegistrationRequestBody.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final RegistrationRequestBody other = (RegistrationRequestBody) obj;
        // Two nulls match, a one-sided null fails, and otherwise Platform.equals decides;
        // uniqueIdentifier below is compared the same way.
        if (this.platform == null) {
            if (other.platform != null) {
                return false;
            }
        }
        else if (!this.platform.equals(other.platform)) {
            return false;
        }
        if (this.uniqueIdentifier == null) {
            if (other.uniqueIdentifier != null) {
                return false;
            }
        }
        else if (!this.uniqueIdentifier.equals(other.uniqueIdentifier)) {
            return false;
        }
        return true;
    }
}
