/*
 * A response body that holds only a transaction id, encoded as a one-field sequence with no
 * optional parts and no preamble.
 */
package br.com.jalvalor.icpm.messages.entities.body;

import br.com.jalvalor.icpm.messages.base.Body;
import br.com.jalvalor.icpm.messages.base.types.asn1.Sequence;
import br.com.jalvalor.icpm.messages.base.util.Codec;
import br.com.jalvalor.icpm.messages.entities.simple.TransactionId;
import br.com.jalvalor.icpm.per.unaligned.Preamble;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import esec.print.PrintUtil;

public class AckResponseBody extends Sequence implements Body {

  /**
   * Null after the no-argument constructor until doDecode or the setter fills it, and encoding
   * while it is null fails in Codec.encode.
   */
  private TransactionId transactionId;

  public AckResponseBody() {
  }

  public AckResponseBody(long transactionId) {
    // Wraps the raw long in a TransactionId, so callers need not build the part themselves.
    this.transactionId = new TransactionId(transactionId);
  }

  @Override
  public Preamble getPreamble() {
    return null;
  }

  @Override
  protected void doEncode(UperOutputStream encoder) {
    Codec.encode(encoder, transactionId);
  }

  @Override
  protected void doDecode(UperInputStream decoder, Preamble pre) {
    // Codec.decode creates a TransactionId through its no-argument constructor, and any failure
    // becomes MessageDecodeException.
    transactionId = (TransactionId) Codec.decode(decoder, TransactionId.class);
  }

  public TransactionId getTransactionId() {
    return transactionId;
  }

  public void setTransactionId(TransactionId transactionId) {
    this.transactionId = transactionId;
  }

  @Override
  public String toString() {
    return toString(0);
  }

  @Override
  public String toString(int level) {
    return PrintUtil.header(getClass()) + PrintUtil.attribute(level, "transactionId", transactionId)
        + PrintUtil.footer(level);
  }

  /**
   * Equality and hashing depend only on the transaction id, so two bodies with equal ids are
   * interchangeable as keys.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((transactionId == null) ? 0 : transactionId.hashCode());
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
    AckResponseBody other = (AckResponseBody) obj;
    if (transactionId == null) {
      if (other.transactionId != null)
        return false;
    } else if (!transactionId.equals(other.transactionId))
      return false;
    return true;
  }

}
