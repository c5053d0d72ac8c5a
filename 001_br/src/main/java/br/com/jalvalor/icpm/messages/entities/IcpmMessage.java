/*
 * A protocol message whose wire form is a header choice followed by the body as an octet string.
 * It also holds a typed body in tbcBody, which is never encoded or decoded here. setBody and
 * setBodyBytes set the typed and raw forms separately, and this class never converts between them.
 * The auth info and cipher accessors read and write through the current header, so a header must
 * be set before they are used.
 */
package br.com.jalvalor.icpm.messages.entities;

import br.com.jalvalor.icpm.messages.base.Body;
import br.com.jalvalor.icpm.messages.base.Header;
import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.base.types.ContextualBinaryType;
import br.com.jalvalor.icpm.messages.base.types.asn1.OctetString;
import br.com.jalvalor.icpm.messages.base.types.asn1.Sequence;
import br.com.jalvalor.icpm.messages.entities.header.BaseHeader;
import br.com.jalvalor.icpm.messages.entities.header.HeaderChoice;
import br.com.jalvalor.icpm.messages.entities.header.MobileHeader;
import br.com.jalvalor.icpm.messages.entities.header.ServerHeader;
import br.com.jalvalor.icpm.messages.entities.header.basic.AuthAlgorithm;
import br.com.jalvalor.icpm.messages.entities.header.basic.AuthInfo;
import br.com.jalvalor.icpm.messages.entities.header.basic.SymmetricCipher;
import br.com.jalvalor.icpm.per.unaligned.Preamble;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import esec.print.PrintUtil;

public class IcpmMessage extends Sequence implements Message {

  /**
   * Starts empty; getHeader and the accessors that cast it depend on it holding a value.
   */
  private HeaderChoice headerChoice = new HeaderChoice();
  private OctetString octetBody = new OctetString();
  /**
   * This field is not written by doEncode, but equals and hashCode compare it, while octetBody is
   * left out of both.
   */
  private Body tbcBody;

  public IcpmMessage() {
  }

  public IcpmMessage(Header header, Body body) {
    setHeader(header);
    setBody(body);
  }

  @Override
  protected Preamble getPreamble() {
    // A null preamble means the message has no optional fields, so the pre argument of doDecode
    // goes unused.
    return null;
  }

  @Override
  protected void doEncode(UperOutputStream encoder) {
    // The header comes before the body, and doDecode must read them in the same order.
    headerChoice.encode(encoder);
    octetBody.encode(encoder);
  }

  @Override
  protected void doDecode(UperInputStream decoder, Preamble pre) {
    headerChoice.decode(decoder);
    octetBody.decode(decoder);
  }

  public MobileHeader getMobileHeader() {
    // Throws ClassCastException when the message holds a ServerHeader; getServerHeader fails the
    // same way for a MobileHeader.
    return (MobileHeader) getHeader();
  }

  public ServerHeader getServerHeader() {
    return (ServerHeader) getHeader();
  }

  public HeaderChoice getHeaderChoice() {
    return headerChoice;
  }

  public Header getHeader() {
    return (Header) headerChoice.getValue();
  }

  public void setHeader(Header header) {
    // Only MobileHeader and ServerHeader are accepted. Any other type raises
    // IllegalArgumentException, and a null header raises NullPointerException from getClass while
    // the message is being built.
    if (header instanceof MobileHeader) {
      MobileHeader mobileHeader = (MobileHeader) header;
      headerChoice.setMobileHeader(mobileHeader);
    } else if (header instanceof ServerHeader) {
      ServerHeader serverHeader = (ServerHeader) header;
      headerChoice.setServerHeader(serverHeader);
    } else {
      throw new IllegalArgumentException("Unknown header type: " + header.getClass().getName());
    }
  }

  public Body getBody() {
    return tbcBody;
  }

  public void setBody(Body body) {
    this.tbcBody = body;
  }

  public byte[] getBodyBytes() {
    return octetBody.getValue();
  }

  public void setBodyBytes(byte[] rawBody) {
    // This replaces the OctetString object rather than changing the existing one.
    this.octetBody = new OctetString(rawBody);
  }

  public ContextualBinaryType getAuthInfo() {
    return ((BaseHeader) getHeader()).getAuthInfo();
  }

  /**
   * Splits the contextual value in two: its bytes become the AuthInfo octet string and its type
   * becomes the AuthAlgorithm. The header must be a BaseHeader.
   */
  public void setAuthInfo(ContextualBinaryType contextualBinaryType) {
    ((BaseHeader) getHeader()).setAuthInfo(new AuthInfo(new OctetString(
        contextualBinaryType.getValue()), new AuthAlgorithm(contextualBinaryType.getType())));
  }

  public int getCipher() {
    return ((BaseHeader) getHeader()).getCipher().getValue();
  }

  public void setCipher(int cipher) {
    ((BaseHeader) getHeader()).setCipher(new SymmetricCipher(cipher));
  }

  /**
   * Because octetBody is left out, two messages with the same header and typed body hash and
   * compare equal even when their raw body bytes differ.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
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

  @Override
  public String toString() {
    return toString(0);
  }

  @Override
  public String toString(int level) {
    // Unlike equals, the printed form includes octetBody next to the typed body.
    return PrintUtil.header(getClass()) + PrintUtil.attribute(level, "headerChoice", headerChoice)
        + PrintUtil.attribute(level, "octetBody", octetBody) + PrintUtil.attribute(level, "tbcBody", tbcBody)
        + PrintUtil.footer(level);
  }

}
