/*
 * A response body holding one octet-string signature, encoded and decoded as a one-field sequence
 * with no optional parts.
 */
package br.com.jalvalor.icpm.messages.entities.body;

import br.com.jalvalor.icpm.messages.base.Body;
import br.com.jalvalor.icpm.messages.base.types.asn1.OctetString;
import br.com.jalvalor.icpm.messages.base.types.asn1.Sequence;
import br.com.jalvalor.icpm.messages.base.util.Codec;
import br.com.jalvalor.icpm.per.unaligned.Preamble;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import esec.print.PrintUtil;

public class AuthorizeAndImportResponseBody extends Sequence implements Body {

  /**
   * Null after the no-argument constructor. It must be set before encoding, because Codec.encode
   * calls the part directly.
   */
  private OctetString signature;

  public AuthorizeAndImportResponseBody() {
  }

  public AuthorizeAndImportResponseBody(byte[] signature) {
    // Wraps the raw signature bytes in an OctetString part.
    this.signature = new OctetString(signature);
  }

  @Override
  public Preamble getPreamble() {
    return null;
  }

  @Override
  protected void doEncode(UperOutputStream encoder) {
    Codec.encode(encoder, signature);
  }

  @Override
  protected void doDecode(UperInputStream decoder, Preamble pre) {
    // Always reads the signature, because no preamble marks it optional.
    signature = (OctetString) Codec.decode(decoder, OctetString.class);
  }

  public OctetString getSignature() {
    return signature;
  }

  public void setSignature(OctetString signature) {
    this.signature = signature;
  }

  @Override
  public String toString() {
    return toString(0);
  }

  @Override
  public String toString(int level) {
    return PrintUtil.header(getClass()) + PrintUtil.attribute(level, "signature", signature)
        + PrintUtil.footer(level);
  }

  /**
   * Hashing and equality both rest on the signature alone, so they stay consistent with each
   * other.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((signature == null) ? 0 : signature.hashCode());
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
    AuthorizeAndImportResponseBody other = (AuthorizeAndImportResponseBody) obj;
    if (signature == null) {
      if (other.signature != null)
        return false;
    } else if (!signature.equals(other.signature))
      return false;
    return true;
  }

}
