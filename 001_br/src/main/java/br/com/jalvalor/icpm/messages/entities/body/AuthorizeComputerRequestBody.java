/*
 * A request body that carries one token as a Nat32, written and read as a one-field sequence with
 * no optional parts and no preamble.
 */
package br.com.jalvalor.icpm.messages.entities.body;

import br.com.jalvalor.icpm.messages.base.Body;
import br.com.jalvalor.icpm.messages.base.types.asn1.Sequence;
import br.com.jalvalor.icpm.messages.base.types.numeric.Nat32;
import br.com.jalvalor.icpm.messages.base.util.Codec;
import br.com.jalvalor.icpm.per.unaligned.Preamble;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import esec.print.PrintUtil;

public class AuthorizeComputerRequestBody extends Sequence implements Body {

  /**
   * Null after the no-argument constructor, so it must be filled by decoding or the setter before
   * encoding.
   */
  private Nat32 token;

  public AuthorizeComputerRequestBody() {
  }

  public AuthorizeComputerRequestBody(int token) {
    // Wraps the int token in a Nat32 part.
    this.token = new Nat32(token);
  }

  @Override
  public Preamble getPreamble() {
    return null;
  }

  @Override
  protected void doEncode(UperOutputStream encoder) {
    Codec.encode(encoder, token);
  }

  @Override
  protected void doDecode(UperInputStream decoder, Preamble pre) {
    // Codec.decode creates the Nat32 through its no-argument constructor and turns any failure
    // into MessageDecodeException.
    token = (Nat32) Codec.decode(decoder, Nat32.class);
  }

  public Nat32 getToken() {
    return token;
  }

  public void setToken(Nat32 signature) {
    this.token = signature;
  }

  @Override
  public String toString() {
    return toString(0);
  }

  @Override
  public String toString(int level) {
    return PrintUtil.header(getClass()) + PrintUtil.attribute(level, "token", token) + PrintUtil.footer(level);
  }

  /**
   * Built only from the token, matching the single field that equals compares.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((token == null) ? 0 : token.hashCode());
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
    AuthorizeComputerRequestBody other = (AuthorizeComputerRequestBody) obj;
    if (token == null) {
      if (other.token != null)
        return false;
    } else if (!token.equals(other.token))
      return false;
    return true;
  }

}
