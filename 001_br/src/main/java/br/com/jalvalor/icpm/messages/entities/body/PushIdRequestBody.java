/*
 * Carries a single push id, wrapped in FlexString, as a one-field sequence. The String constructor
 * wraps the value, while the empty constructor leaves it null until doDecode reads it from a
 * UperInputStream. doEncode and doDecode each handle just that one field. equals and hashCode
 * depend only on the push id, and two null ids count as equal.
 */
package br.com.jalvalor.icpm.messages.entities.body;

import br.com.jalvalor.icpm.messages.base.Body;
import br.com.jalvalor.icpm.messages.base.types.TextualType;
import br.com.jalvalor.icpm.messages.base.types.asn1.Sequence;
import br.com.jalvalor.icpm.messages.base.types.string.FlexString;
import br.com.jalvalor.icpm.messages.base.util.Codec;
import br.com.jalvalor.icpm.per.unaligned.Preamble;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import esec.print.PrintUtil;

public class PushIdRequestBody extends Sequence implements Body {

    /**
     * Null after the empty constructor until it is set by setPushId or by doDecode.
     */
    private FlexString pushId;

    /**
     * Creates an empty PushIdRequestBody.
     */
    public PushIdRequestBody() {
        super();
    }

    /**
     * Creates a PushIdRequestBody with the specified parameters.
     * @param pushId the push id.
     */
    public PushIdRequestBody(final String pushId) {
        super();
        this.pushId = new FlexString(pushId);
    }

    /**
     * @see br.com.jalvalor.icpm.messages.base.Body#getPreamble()
     */
    @Override
    public Preamble getPreamble() {
        // Returns null, so this body has no preamble; doDecode likewise ignores the one it
        // receives.
        return null;
    }

    /**
     * @see br.com.jalvalor.icpm.messages.base.types.asn1.Sequence#doEncode(br.com.jalvalor.icpm.per.unaligned.UperOutputStream)
     */
    @Override
    protected void doEncode(final UperOutputStream out) {
        // The only field written, so the encoded body is just the FlexString encoding of the push
        // id.
        Codec.encode(out, this.pushId);
    }

    /**
     * @see br.com.jalvalor.icpm.messages.base.types.asn1.Sequence#doDecode(br.com.jalvalor.icpm.per.unaligned.UperInputStream, br.com.jalvalor.icpm.per.unaligned.Preamble)
     */
    @Override
    protected void doDecode(final UperInputStream in, final Preamble preamble) {
        // The preamble is unused, and the cast assumes Codec.decode returns a FlexString.
        this.pushId = (FlexString) Codec.decode(in, FlexString.class);
    }

    /**
     * @return the pushId value.
     */
    public TextualType getPushId() {
        // Returns the wider TextualType, while setPushId accepts only a FlexString.
        return this.pushId;
    }

    /**
     * Sets the pushId value.
     * @param pushId the pushId to set.
     */
    public void setPushId(final FlexString pushId) {
        this.pushId = pushId;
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
        // The header takes no level, but the attribute and the footer are both indented by level.
        sb.append(PrintUtil.attribute(level, "pushId", this.pushId));
        sb.append(PrintUtil.footer(level));

        return sb.toString();
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // With the one field, the result is 31 + h, where h is the id's hash or 0 for null. A null
        // id gives 31, and an id hashing to 5 gives 36.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.pushId == null) ? 0 : this.pushId.hashCode());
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
        // Requires the exact same class, so subclass instances never compare equal.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final PushIdRequestBody other = (PushIdRequestBody) obj;
        // Null matches only null; otherwise FlexString.equals decides.
        if (this.pushId == null) {
            if (other.pushId != null) {
                return false;
            }
        }
        else if (!this.pushId.equals(other.pushId)) {
            return false;
        }
        return true;
    }
}
