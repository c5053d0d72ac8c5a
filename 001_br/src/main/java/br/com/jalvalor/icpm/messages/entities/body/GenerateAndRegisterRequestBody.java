/*
 * Carries a request with a PIN, a certificate signing request as raw bytes and auto-registration
 * details, encoded as an unaligned PER SEQUENCE of three mandatory components. The six-argument
 * constructor wraps the PIN in a FlexString and the CSR bytes in an OctetString, and bundles the
 * four registration values into one AutoRegistrationRequestDetails. The no-argument constructor
 * leaves all fields null for doDecode to fill. doEncode and doDecode walk the components in the
 * same fixed order, and equals and hashCode cover all three fields.
 */
package br.com.jalvalor.icpm.messages.entities.body;

import br.com.jalvalor.icpm.messages.base.Body;
import br.com.jalvalor.icpm.messages.base.types.TextualType;
import br.com.jalvalor.icpm.messages.base.types.asn1.OctetString;
import br.com.jalvalor.icpm.messages.base.types.asn1.Sequence;
import br.com.jalvalor.icpm.messages.base.types.string.FlexString;
import br.com.jalvalor.icpm.messages.base.util.Codec;
import br.com.jalvalor.icpm.messages.entities.body.basic.AutoRegistrationRequestDetails;
import br.com.jalvalor.icpm.per.unaligned.Preamble;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import esec.print.PrintUtil;

/**
 * ICP-Mobile generate and register Request body.
 * 
 * DEFINITION {@code
 * GenerateAndRegisterRequestBody ::= SEQUENCE {
 *   pin        FlexString,
 *   csr        OCTET STRING,
 *   registrationDetails AutoRegistrationRequestDetails
 * }
 * }
 * 
 */
public class GenerateAndRegisterRequestBody extends Sequence implements Body {

    /**
     * On the wire the components go pin, csr, registrationDetails, matching the declaration order
     * here.
     */
    private FlexString pin;
    private OctetString csr;
    private AutoRegistrationRequestDetails registrationDetails;

    public GenerateAndRegisterRequestBody() {
        super();
    }

    public GenerateAndRegisterRequestBody(String pin, byte[] csr, int platformType,
                                           String platformVersion, String oldDeviceAlias,
                                           String randomPassword) {
        super();
        this.pin = new FlexString(pin);
        this.csr = new OctetString(csr);
        // platformType, platformVersion, oldDeviceAlias and randomPassword are passed through in
        // this order and are not kept as separate fields of this class.
        this.registrationDetails = new AutoRegistrationRequestDetails(platformType,
                                                        platformVersion,
                                                        oldDeviceAlias,
                                                        randomPassword);
    }

    public Preamble getPreamble() {
        // Null because all three components are mandatory, so no presence flags are needed.
        return null;
    }

    @Override
    protected void doEncode(UperOutputStream out) {
        Codec.encode(out, this.pin);
        Codec.encode(out, this.csr);
        Codec.encode(out, this.registrationDetails);
    }

    @Override
    protected void doDecode(UperInputStream in, Preamble preamble) {
        // Each read consumes the bits that the matching Codec.encode call wrote, so this order
        // must stay pin, csr, registrationDetails to match doEncode.
        this.pin = (FlexString) Codec.decode(in, FlexString.class);
        this.csr = (OctetString) Codec.decode(in, OctetString.class);
        this.registrationDetails = (AutoRegistrationRequestDetails) Codec.decode(in, AutoRegistrationRequestDetails.class);
    }

    public OctetString getCsr() {
        return csr;
    }

    public void setCsr(OctetString csr) {
        this.csr = csr;
    }

    /**
     * Exposes the PIN as the wider TextualType while the setter still requires a FlexString, so
     * callers who read it see only the TextualType interface.
     */
    public TextualType getPin() {
        return pin;
    }

    public void setPin(FlexString pin) {
        this.pin = pin;
    }

    public AutoRegistrationRequestDetails getRegistrationDetails() {
        return registrationDetails;
    }

    public void setRegistrationDetails(AutoRegistrationRequestDetails registrationDetails) {
        this.registrationDetails = registrationDetails;
    }

    @Override
    public String toString() {
        return toString(0);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GenerateAndRegisterRequestBody that = (GenerateAndRegisterRequestBody) o;

        // A null field equals only a null field; a non-null one defers to the component's own
        // equals.
        if (pin != null ? !pin.equals(that.pin) : that.pin != null) return false;
        if (csr != null ? !csr.equals(that.csr) : that.csr != null) return false;
        return registrationDetails != null ? registrationDetails.equals(that.registrationDetails) : that.registrationDetails == null;

    }

    @Override
    public int hashCode() {
        // Starts from the pin hash rather than from 1. With all fields null the result is 0, and
        // with only pin set, hashing to h, it is 31 * 31 * h = 961h.
        int result = pin != null ? pin.hashCode() : 0;
        result = 31 * result + (csr != null ? csr.hashCode() : 0);
        result = 31 * result + (registrationDetails != null ? registrationDetails.hashCode() : 0);
        return result;
    }

    /**
     * Not annotated as an override. toString() calls it with level 0, and the level is passed to
     * each attribute call and to the footer.
     */
    public String toString(int level) {
        return
                PrintUtil.header(getClass()) +
                        PrintUtil.attribute(level, "pin", pin) +
                        PrintUtil.attribute(level, "csr", csr) +
                        PrintUtil.attribute(level, "registrationDetails", registrationDetails) +
                        PrintUtil.footer(level);
    }
}
