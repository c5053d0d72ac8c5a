/*
 * A request body that carries a single additional-service value, written and read as a one-field
 * sequence with no optional parts.
 */
package br.com.jalvalor.icpm.messages.entities.body;

import br.com.jalvalor.icpm.messages.base.Body;
import br.com.jalvalor.icpm.messages.base.types.asn1.Sequence;
import br.com.jalvalor.icpm.messages.base.util.Codec;
import br.com.jalvalor.icpm.messages.entities.header.basic.AdditionalService;
import br.com.jalvalor.icpm.per.unaligned.Preamble;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import esec.print.PrintUtil;

public class ActivateServiceRequestBody extends Sequence implements Body {

  /**
   * Null after the no-argument constructor. Encoding requires it to be set, because Codec.encode
   * calls the part directly.
   */
  private AdditionalService service;

  public ActivateServiceRequestBody() {
  }

  public ActivateServiceRequestBody(int service) {
    // Wraps the int in an AdditionalService part.
    this.service = new AdditionalService(service);
  }

  @Override
  public Preamble getPreamble() {
    return null;
  }

  @Override
  protected void doEncode(UperOutputStream encoder) {
    Codec.encode(encoder, service);
  }

  @Override
  protected void doDecode(UperInputStream decoder, Preamble pre) {
    // Reads the one field with no preamble, so the part is always present on the wire.
    service = (AdditionalService) Codec.decode(decoder, AdditionalService.class);
  }

  public AdditionalService getService() {
    return service;
  }

  public void setService(AdditionalService service) {
    this.service = service;
  }

  @Override
  public String toString() {
    return toString(0);
  }

  @Override
  public String toString(int level) {
    return PrintUtil.header(getClass()) + PrintUtil.attribute(level, "service", service) + PrintUtil.footer(level);
  }

  /**
   * Built only from the service field; equals compares the same field, keeping the two consistent.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((service == null) ? 0 : service.hashCode());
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
    ActivateServiceRequestBody other = (ActivateServiceRequestBody) obj;
    if (service == null) {
      if (other.service != null)
        return false;
    } else if (!service.equals(other.service))
      return false;
    return true;
  }

}
