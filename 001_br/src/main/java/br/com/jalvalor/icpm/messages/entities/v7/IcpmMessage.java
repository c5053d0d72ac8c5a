/*
 * Models one message as a header choice followed by raw body bytes, encoded and decoded in that
 * order through UPER streams. The decoded Body object sits in a separate field that is never
 * encoded, so callers must keep it and the raw bytes in step themselves. The header accessors, as
 * well as the auth-info and cipher accessors, all go through whichever header variant was last
 * stored in the choice. A header must therefore be set before the auth-info or cipher methods are
 * used.
 */
package br.com.jalvalor.icpm.messages.entities.v7;

import br.com.jalvalor.icpm.messages.base.Body;
import br.com.jalvalor.icpm.messages.base.Header;
import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.base.types.ContextualBinaryType;
import br.com.jalvalor.icpm.messages.base.types.asn1.OctetString;
import br.com.jalvalor.icpm.messages.base.types.asn1.Sequence;
import br.com.jalvalor.icpm.messages.entities.v7.header.BaseHeader;
import br.com.jalvalor.icpm.messages.entities.v7.header.HeaderChoice;
import br.com.jalvalor.icpm.messages.entities.v7.header.MobileHeader;
import br.com.jalvalor.icpm.messages.entities.v7.header.ServerHeader;
import br.com.jalvalor.icpm.messages.entities.v7.header.basic.AuthAlgorithm;
import br.com.jalvalor.icpm.messages.entities.v7.header.basic.AuthInfo;
import br.com.jalvalor.icpm.messages.entities.v7.header.basic.SymmetricCipher;
import br.com.jalvalor.icpm.per.unaligned.Preamble;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import esec.print.PrintUtil;

/**
 * Class responsible to representing ICPM Message according to messages schema.
 *
 */
public class IcpmMessage extends Sequence implements Message {

    /*
     * ATTIBUTES
     */

    private HeaderChoice headerChoice = new HeaderChoice();

    /**
     * Serialized body, the only body data written by doEncode; setBody does not touch it and
     * setBodyBytes does not touch tbcBody.
     */
    private OctetString octetBody = new OctetString();

    /*
     * CLIENT ATTRIBUTES
     */

    private Body tbcBody;

    /*
     * CONSTRUCTOR
     */

    public IcpmMessage() {
    }

    /**
     * setHeader throws IllegalArgumentException for a header that is neither MobileHeader nor
     * ServerHeader; a null header reaches header.getClass() in that branch and fails with
     * NullPointerException instead.
     */
    public IcpmMessage(Header header, Body body) {
        setHeader(header);
        setBody(body);
    }

    /*
     * ALL IMPLEMENTATIONS
     */

    @Override
    protected Preamble getPreamble() {
        return null;
    }

    @Override
    protected void doEncode(UperOutputStream outputStream) {
        // The field order here must match doDecode, header first and then body, or decoding reads
        // the body bytes as a header.
        headerChoice.encode(outputStream);
        octetBody.encode(outputStream);
    }

    @Override
    protected void doDecode(UperInputStream inputStream, Preamble preamble) {
        headerChoice.decode(inputStream);
        octetBody.decode(inputStream);
    }

    /*
     * GETTERS & SETTERS
     */

    public MobileHeader getMobileHeader() {
        // Casts whatever variant is stored, so this throws ClassCastException when a ServerHeader
        // was set; getServerHeader behaves the same way for a MobileHeader.
        return (MobileHeader) getHeader();
    }

    public ServerHeader getServerHeader() {
        return (ServerHeader) getHeader();
    }

    public HeaderChoice getHeaderChoice() {
        return headerChoice;
    }

    @Override
    public Header getHeader() {
        // Returns the choice's current value, which is the variant most recently passed to
        // setHeader or read by doDecode.
        return (Header) headerChoice.getValue();
    }

    @Override
    public void setHeader(Header header) {
        if (header instanceof MobileHeader) {
            MobileHeader mobileHeader = (MobileHeader) header;
            headerChoice.setMobileHeader(mobileHeader);
        } else if (header instanceof ServerHeader) {
            ServerHeader serverHeader = (ServerHeader) header;
            headerChoice.setServerHeader(serverHeader);
        } else
            throw new IllegalArgumentException("Unknown header type: " + header.getClass().getName());
    }

    @Override
    public Body getBody() {
        return tbcBody;
    }

    @Override
    public void setBody(Body Body) {
        tbcBody = Body;
    }

    @Override
    public byte[] getBodyBytes() {
        return octetBody.getValue();
    }

    @Override
    public void setBodyBytes(byte[] rawBody) {
        // Replaces the OctetString object rather than changing it, so a reference taken earlier
        // from getBodyBytes keeps the old array.
        this.octetBody = new OctetString(rawBody);
    }

    @Override
    public ContextualBinaryType getAuthInfo() {
        // Only works when the current header extends BaseHeader; the cast fails otherwise.
        return ((BaseHeader) getHeader()).getAuthInfo();
    }

    /**
     * Copies the value into a new AuthInfo and the type into a new AuthAlgorithm, so the stored
     * info does not share the caller's ContextualBinaryType object.
     */
    @Override
    public void setAuthInfo(ContextualBinaryType authInfo) {
        ((BaseHeader) getHeader()).setAuthInfo(new AuthInfo(new OctetString(authInfo.getValue()), new AuthAlgorithm(authInfo.getType())));
    }

    @Override
    public int getCipher() {
        // Unwraps the SymmetricCipher held on the header into a plain int; setCipher wraps it back
        // the same way.
        return ((BaseHeader) getHeader()).getCipher().getValue();
    }

    @Override
    public void setCipher(int cipher) {
        ((BaseHeader) getHeader()).setCipher(new SymmetricCipher(cipher));
    }

    /*
     * TO STRING, EQUALS & HASHCODE
     */

    @Override
    public String toString() {
        return toString(0);
    }

    @Override
    public String toString(int identLevel) {
        return PrintUtil.header(getClass()) +
                PrintUtil.attribute(identLevel, "headerChoice", headerChoice) +
                PrintUtil.attribute(identLevel, "octetBody", octetBody) +
                PrintUtil.attribute(identLevel, "tbcBody", tbcBody) +
                PrintUtil.footer(identLevel);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // octetBody is left out here and in equals, so two messages with equal headers and bodies
        // but different raw bytes compare equal and hash alike.
        result = prime * result + ((headerChoice == null) ? 0 : headerChoice.hashCode());
        result = prime * result + ((tbcBody == null) ? 0 : tbcBody.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        IcpmMessage other = (IcpmMessage) obj;
        if (headerChoice == null) {
            if (other.headerChoice != null)
                return false;
        } else if (!headerChoice.equals(other.headerChoice))
            return false;
        if (tbcBody == null) {
            if (other.tbcBody != null)
                return false;
        } else if (!tbcBody.equals(other.tbcBody))
            return false;
        return true;
    }

}
