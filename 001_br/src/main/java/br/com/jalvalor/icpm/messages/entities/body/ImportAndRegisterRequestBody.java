/*
 * Carries a request with an existing certificate, an ownershipProof, a generatedInHardware flag
 * and auto-registration details, encoded as an unaligned PER SEQUENCE of four mandatory
 * components. The seven-argument constructor wraps the flag in a BOOLEAN and both byte arrays in
 * OctetStrings, and bundles the last four values into one AutoRegistrationRequestDetails, as
 * GenerateAndRegisterRequestBody does. doEncode and doDecode share one component order, and
 * getPreamble returns null. equals and hashCode combine all four fields with null-safe checks.
 */
package br.com.jalvalor.icpm.messages.entities.body;

import br.com.jalvalor.icpm.messages.base.Body;
import br.com.jalvalor.icpm.messages.base.types.asn1.BOOLEAN;
import br.com.jalvalor.icpm.messages.base.types.asn1.OctetString;
import br.com.jalvalor.icpm.messages.base.types.asn1.Sequence;
import br.com.jalvalor.icpm.messages.base.util.Codec;
import br.com.jalvalor.icpm.messages.entities.body.basic.AutoRegistrationRequestDetails;
import br.com.jalvalor.icpm.per.unaligned.Preamble;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import esec.print.PrintUtil;

/**
 * ICP-Mobile import and register Request body.
 * 
 * DEFINITION {@code
 * ImportAndRegisterRequestBody ::= SEQUENCE {
 *  generatedInHardware BOOLEAN,
 *  certificate 		OCTET STRING,
 *  ownershipProof      OCTET STRING,
 *  registrationDetails AutoRegistrationRequestDetails
 * }
 * }
 * 
 */
public class ImportAndRegisterRequestBody extends Sequence implements Body {

    /**
     * The first component on the wire; the remaining three follow in declaration order.
     */
    private BOOLEAN generatedInHardware;
    private OctetString certificate;
    private OctetString ownershipProof;
    private AutoRegistrationRequestDetails registrationDetails;

    public ImportAndRegisterRequestBody() {
        super();
    }

    /**
     * No argument is checked here; each raw value goes straight into its wrapper type.
     */
    public ImportAndRegisterRequestBody(boolean generatedInHardware, byte[] certificate, byte[] ownershipProof,
                                        int platformType, String platformVersion, String oldDeviceAlias,
                                        String randomPassword) {
        super();
        this.generatedInHardware = new BOOLEAN(generatedInHardware);
        this.certificate = new OctetString(certificate);
        this.ownershipProof = new OctetString(ownershipProof);
        // The four trailing arguments are passed on in the same order in which they are declared.
        this.registrationDetails = new AutoRegistrationRequestDetails(platformType,
                platformVersion,
                oldDeviceAlias,
                randomPassword);
    }

    public Preamble getPreamble() {
        // Null because none of the four components is OPTIONAL or has a DEFAULT.
        return null;
    }

    @Override
    protected void doEncode(UperOutputStream out) {
        Codec.encode(out, this.generatedInHardware);
        // certificate and ownershipProof share the OctetString type, so only their position tells
        // them apart on the wire. Swapping their order in one codec method but not the other would
        // exchange them without any error.
        Codec.encode(out, this.certificate);
        Codec.encode(out, this.ownershipProof);
        Codec.encode(out, this.registrationDetails);
    }

    @Override
    protected void doDecode(UperInputStream in, Preamble preamble) {
        // The reads mirror doEncode exactly, and the preamble argument goes unused.
        this.generatedInHardware = (BOOLEAN) Codec.decode(in, BOOLEAN.class);
        this.certificate = (OctetString) Codec.decode(in, OctetString.class);
        this.ownershipProof = (OctetString) Codec.decode(in, OctetString.class);
        this.registrationDetails = (AutoRegistrationRequestDetails) Codec.decode(in, AutoRegistrationRequestDetails.class);
    }

    public OctetString getCertificate() {
        return certificate;
    }

    public void setCertificate(OctetString certificate) {
        this.certificate = certificate;
    }

    public OctetString getOwnershipProof() {
        return ownershipProof;
    }

    public void setOwnershipProof(OctetString ownershipProof) {
        this.ownershipProof = ownershipProof;
    }

    public BOOLEAN getGeneratedInHardware() {
        return generatedInHardware;
    }

    public void setGeneratedInHardware(BOOLEAN generatedInHardware) {
        this.generatedInHardware = generatedInHardware;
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

        ImportAndRegisterRequestBody that = (ImportAndRegisterRequestBody) o;

        // Each field is compared null-safely: two nulls match, and a null never matches a
        // non-null.
        if (generatedInHardware != null ? !generatedInHardware.equals(that.generatedInHardware) : that.generatedInHardware != null)
            return false;
        if (certificate != null ? !certificate.equals(that.certificate) : that.certificate != null) return false;
        if (ownershipProof != null ? !ownershipProof.equals(that.ownershipProof) : that.ownershipProof != null)
            return false;
        return registrationDetails != null ? registrationDetails.equals(that.registrationDetails) : that.registrationDetails == null;

    }

    @Override
    public int hashCode() {
        // Starts from the first field's hash, not from 1. All nulls give 0, and a lone
        // generatedInHardware hash g yields 31 * 31 * 31 * g = 29791g.
        int result = generatedInHardware != null ? generatedInHardware.hashCode() : 0;
        result = 31 * result + (certificate != null ? certificate.hashCode() : 0);
        result = 31 * result + (ownershipProof != null ? ownershipProof.hashCode() : 0);
        result = 31 * result + (registrationDetails != null ? registrationDetails.hashCode() : 0);
        return result;
    }

    /**
     * Lists the four fields in wire order between the header and footer, passing level to each
     * attribute call and to the footer.
     */
    public String toString(int level) {
        return
                PrintUtil.header(getClass()) +
                        PrintUtil.attribute(level, "generatedInHardware", generatedInHardware) +
                        PrintUtil.attribute(level, "certificate", certificate) +
                        PrintUtil.attribute(level, "ownershipProof", ownershipProof) +
                        PrintUtil.attribute(level, "registrationDetails", registrationDetails) +
                        PrintUtil.footer(level);
    }
}
