/*
 * Holds the reply to an automatic device registration: a device identifier, its alias text and an
 * optional certificate identifier, moved through an unaligned PER stream. The constructor turns a
 * non-positive certificate id into null. getPreamble reports certificateId against a null default.
 * doEncode and doDecode handle deviceId, deviceAlias and certificateId in that order, passing the
 * default and the preamble only for the last one. equals and hashCode compare all three fields.
 */
package br.com.jalvalor.icpm.messages.entities.body;

import br.com.jalvalor.icpm.messages.base.Body;
import br.com.jalvalor.icpm.messages.base.types.TextualType;
import br.com.jalvalor.icpm.messages.base.types.asn1.Sequence;
import br.com.jalvalor.icpm.messages.base.types.string.FlexString;
import br.com.jalvalor.icpm.messages.base.util.Codec;
import br.com.jalvalor.icpm.messages.entities.simple.CertificateId;
import br.com.jalvalor.icpm.messages.entities.simple.UserId;
import br.com.jalvalor.icpm.per.unaligned.Preamble;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import esec.print.PrintUtil;

public class AutoRegistrationResponseBody extends Sequence implements Body {

    /** Identificador do dispositivo. */
    private UserId deviceId;

    /** Apelido do dispositivo. */
    private FlexString deviceAlias;

    /** Identificador do certificado; opcional. */
    private CertificateId certificateId;

    public AutoRegistrationResponseBody() {
    }

    /**
     * A certificateId of 0 or below means no certificate: for example 0 or -1 leaves the field
     * null, the same value given as its default to the preamble and the encoder. deviceId and
     * deviceAlias are always wrapped.
     */
    public AutoRegistrationResponseBody(final long deviceId, final String deviceAlias, final int certificateId) {
        this.deviceId = new UserId(deviceId);
        this.deviceAlias = new FlexString(deviceAlias);
        this.certificateId = (certificateId <= 0) ? null : new CertificateId(certificateId);
    }

    @Override
    public Preamble getPreamble() {
        // The value array and the default array line up by position; certificateId is paired with
        // null as its default.
        return Preamble.ofSequence(new Object[] {this.certificateId}, new Object[] {null});
    }

    @Override
    protected void doEncode(final UperOutputStream output) {
        Codec.encode(output, this.deviceId);
        Codec.encode(output, this.deviceAlias);
        // This null default must stay the same as the one in getPreamble.
        Codec.encode(output, this.certificateId, null);
    }

    @Override
    protected void doDecode(final UperInputStream input, final Preamble preamble) {
        this.deviceId = Codec.decode(input, UserId.class);
        this.deviceAlias = Codec.decode(input, FlexString.class);
        // Only certificateId is read using the preamble, mirroring the encoder; the first two
        // fields are read unconditionally in the order they were written.
        this.certificateId = Codec.decode(input, CertificateId.class, preamble);
    }

    /**
     * Declared as TextualType, so callers see the alias through that type even though the field
     * holds a FlexString.
     */
    public TextualType getDeviceAlias() {
        return this.deviceAlias;
    }

    public void setDeviceAlias(final FlexString userNome) {
        this.deviceAlias = userNome;
    }

    public UserId getDeviceId() {
        return this.deviceId;
    }

    public void setDeviceId(final UserId userId) {
        this.deviceId = userId;
    }

    public CertificateId getCertificateId() {
        return this.certificateId;
    }

    public void setCertificateId(final CertificateId certId) {
        this.certificateId = certId;
    }

    @Override
    public String toString() {
        return this.toString(0);
    }

    @Override
    public String toString(final int tabCount) {
        return PrintUtil.header(this.getClass()) + PrintUtil.attribute(tabCount, "deviceId", this.deviceId)
               + PrintUtil.attribute(tabCount, "deviceAlias", this.deviceAlias)
               + PrintUtil.attribute(tabCount, "certificateId", this.certificateId) + PrintUtil.footer(tabCount);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if ((o == null) || (this.getClass() != o.getClass())) {
            return false;
        }

        final AutoRegistrationResponseBody that = (AutoRegistrationResponseBody) o;

        // Each field check treats two nulls as equal and a null against a non-null as unequal,
        // returning false at the first mismatch.
        if (this.deviceId != null ? !this.deviceId.equals(that.deviceId) : (that.deviceId != null)) {
            return false;
        }
        if (this.deviceAlias != null ? !this.deviceAlias.equals(that.deviceAlias) : (that.deviceAlias != null)) {
            return false;
        }
        if (this.certificateId != null ? !this.certificateId.equals(that.certificateId) : (that.certificateId
                                                                                          != null)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Starts from the first field's hash rather than from 1, so a body with all fields null
        // hashes to 0. It stays consistent with equals because the same three fields are used.
        int result = (this.deviceId != null ? this.deviceId.hashCode() : 0);
        result = (31 * result + (this.deviceAlias != null ? this.deviceAlias.hashCode() : 0));
        result = 31 * result + (this.certificateId != null ? this.certificateId.hashCode() : 0);
        return result;
    }
}
