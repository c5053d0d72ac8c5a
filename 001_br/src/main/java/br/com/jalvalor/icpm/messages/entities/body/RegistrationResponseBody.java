/*
 * Carries a registration response holding a single user id, wrapped in UserId and built from a
 * long. The parameter constructor wraps the raw long, while the empty constructor leaves the field
 * null until doDecode reads it from a UperInputStream. doEncode and doDecode handle only that one
 * field. equals and hashCode depend solely on the user id, and two nulls count as equal.
 */
package br.com.jalvalor.icpm.messages.entities.body;

import br.com.jalvalor.icpm.messages.base.Body;
import br.com.jalvalor.icpm.messages.base.types.asn1.Sequence;
import br.com.jalvalor.icpm.messages.base.util.Codec;
import br.com.jalvalor.icpm.messages.entities.simple.UserId;
import br.com.jalvalor.icpm.per.unaligned.Preamble;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import esec.print.PrintUtil;

public class RegistrationResponseBody extends Sequence implements Body {

    /**
     * Null after the empty constructor until setUserId or doDecode assigns it.
     */
    private UserId userId;

    /**
     * Creates an empty RegistrationResponseBody.
     */
    public RegistrationResponseBody() {
        super();
    }

    /**
     * Creates a RegistrationResponseBody with the specified parameter.
     * @param userId the user identifier.
     */
    public RegistrationResponseBody(final long userId) {
        super();
        // The long goes straight into UserId with no check in this constructor.
        this.userId = new UserId(userId);
    }

    /**
     * @see br.com.jalvalor.icpm.messages.base.Body#getPreamble()
     */
    @Override
    public Preamble getPreamble() {
        // Returns null, so this body has no preamble, and doDecode ignores the preamble it is
        // handed.
        return null;
    }

    /**
     * @see br.com.jalvalor.icpm.messages.base.types.asn1.Sequence#doEncode(br.com.jalvalor.icpm.per.unaligned.UperOutputStream)
     */
    @Override
    protected void doEncode(final UperOutputStream out) {
        // The encoded body consists of the UserId alone.
        Codec.encode(out, this.userId);
    }

    /**
     * @see br.com.jalvalor.icpm.messages.base.types.asn1.Sequence#doDecode(br.com.jalvalor.icpm.per.unaligned.UperInputStream, br.com.jalvalor.icpm.per.unaligned.Preamble)
     */
    @Override
    protected void doDecode(final UperInputStream in, final Preamble preamble) {
        // The preamble is unused, and the cast relies on Codec.decode returning a UserId.
        this.userId = (UserId) Codec.decode(in, UserId.class);
    }

    /**
     * @return the userId value.
     */
    public UserId getUserId() {
        return this.userId;
    }

    /**
     * Sets the userId value.
     * @param userId the userId to set.
     */
    public void setUserId(final UserId userId) {
        this.userId = userId;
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
        // The attribute and the footer are indented by level, while the header gets the class
        // only.
        sb.append(PrintUtil.attribute(level, "userId", this.userId));
        sb.append(PrintUtil.footer(level));

        return sb.toString();
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // A single-field fold: the result is 31 + h, where h is the UserId hash or 0 for null, so
        // an empty body hashes to 31.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.userId == null) ? 0 : this.userId.hashCode());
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
        // The exact class must match, so a subclass instance never equals this one.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final RegistrationResponseBody other = (RegistrationResponseBody) obj;
        // Null equals only null; otherwise UserId.equals decides.
        if (this.userId == null) {
            if (other.userId != null) {
                return false;
            }
        }
        else if (!this.userId.equals(other.userId)) {
            return false;
        }
        return true;
    }

}
