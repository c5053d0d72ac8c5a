/*
 * A request body with six fields encoded in a fixed order. dataType is the only optional field. It
 * is left out of the stream when it equals DEFAULT_DATA_TYPE, and on read a preamble bit restores
 * the default. getPreamble pairs that field with its default, and doDecode relies on the resulting
 * bit to know whether dataType follows.
 */
package br.com.jalvalor.icpm.messages.entities.body;

import br.com.jalvalor.icpm.messages.base.Body;
import br.com.jalvalor.icpm.messages.base.types.asn1.OctetString;
import br.com.jalvalor.icpm.messages.base.types.asn1.Sequence;
import br.com.jalvalor.icpm.messages.base.util.Codec;
import br.com.jalvalor.icpm.messages.entities.body.basic.DataType;
import br.com.jalvalor.icpm.messages.entities.header.basic.AuthAlgorithm;
import br.com.jalvalor.icpm.messages.entities.simple.TemplateId;
import br.com.jalvalor.icpm.messages.entities.template.TemplateParams;
import br.com.jalvalor.icpm.per.unaligned.Preamble;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import esec.print.PrintUtil;
import esec.util.Arrays;

public class AuthorizeAndImportRequestBody extends Sequence implements Body {

  /**
   * One shared default, used by the field initializer, the constructor fallback, the encoder skip
   * and the preamble. The same instance keeps all four in agreement.
   */
  private static final DataType DEFAULT_DATA_TYPE = new DataType(3);

  private OctetString privateKey;
  private OctetString data;
  private TemplateId templateId;
  private TemplateParams templateParams;
  /**
   * Because it starts at the default, a body made by the no-argument constructor writes nothing
   * for this field.
   */
  private DataType dataType = DEFAULT_DATA_TYPE;
  private AuthAlgorithm algorithm;

  public AuthorizeAndImportRequestBody() {
  }

  public AuthorizeAndImportRequestBody(byte[] privKey, byte[] data, int templateId,
      Object[] templateParams, DataType dataType, int algorithm) {
    this.privateKey = new OctetString(privKey);
    this.data = new OctetString(data);
    this.templateId = new TemplateId(templateId);
    // When Arrays.isEmpty reports the array empty, the field is left null instead of holding an
    // empty TemplateParams.
    this.templateParams = Arrays.isEmpty(templateParams) ? null : TemplateParams.of(templateParams);
    // A null argument falls back to the default, so the field is never null after this
    // constructor.
    this.dataType = dataType == null ? DEFAULT_DATA_TYPE : dataType;
    this.algorithm = new AuthAlgorithm(algorithm);
  }

  @Override
  protected void doEncode(UperOutputStream encoder) {
    Codec.encode(encoder, privateKey);
    Codec.encode(encoder, data);
    Codec.encode(encoder, templateId);
    Codec.encode(encoder, templateParams);
    // A dataType equal to DEFAULT_DATA_TYPE writes no bits here, and any other value is written in
    // full. The reader relies on the preamble bit to tell which case happened.
    Codec.encode(encoder, dataType, DEFAULT_DATA_TYPE);
    Codec.encode(encoder, algorithm);
  }

  @Override
  protected void doDecode(UperInputStream decoder, Preamble pre) {
    // The fields are read in exactly the order doEncode wrote them; reordering either side
    // misaligns every field that follows.
    privateKey = (OctetString) Codec.decode(decoder, OctetString.class);
    data = (OctetString) Codec.decode(decoder, OctetString.class);
    templateId = (TemplateId) Codec.decode(decoder, TemplateId.class);
    templateParams = (TemplateParams) Codec.decode(decoder, TemplateParams.class);
    // Only this field takes the preamble. A false presence bit yields the preamble's default in
    // place of reading from the stream.
    dataType = (DataType) Codec.decode(decoder, DataType.class, pre);
    algorithm = (AuthAlgorithm) Codec.decode(decoder, AuthAlgorithm.class);
  }

  public OctetString getPrivateKey() {
    return privateKey;
  }

  public void setPrivateKey(OctetString privateKey) {
    this.privateKey = privateKey;
  }

  public OctetString getData() {
    return data;
  }

  public void setData(OctetString data) {
    this.data = data;
  }

  public TemplateId getTemplateId() {
    return templateId;
  }

  public void setTemplateId(TemplateId templateId) {
    this.templateId = templateId;
  }

  public TemplateParams getTemplateParams() {
    return templateParams;
  }

  public void setTemplateParams(TemplateParams templateParams) {
    this.templateParams = templateParams;
  }

  public DataType getDataType() {
    return dataType;
  }

  public void setDataType(DataType dataType) {
    this.dataType = dataType;
  }

  public AuthAlgorithm getAlgorithm() {
    return algorithm;
  }

  /**
   * Replaces the algorithm field, which is the value getAlgorithm returns and the last field
   * encoded.
   */
  public void setKeyType(AuthAlgorithm algorithm) {
    this.algorithm = algorithm;
  }

  @Override
  public String toString() {
    return toString(0);
  }

  @Override
  public String toString(int level) {
    // The dataType field is printed under the label hashClass, and the algorithm under
    // AuthAlgorithm.
    return PrintUtil.header(getClass()) + PrintUtil.attribute(level, "privateKey", privateKey)
        + PrintUtil.attribute(level, "data", data) + PrintUtil.attribute(level, "templateId", templateId)
        + PrintUtil.attribute(level, "templateParams", templateParams)
        + PrintUtil.attribute(level, "hashClass", dataType)
        + PrintUtil.attribute(level, "AuthAlgorithm", algorithm) + PrintUtil.footer(level);
  }

  /**
   * Combines all six fields, the same set equals compares.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((privateKey == null) ? 0 : privateKey.hashCode());
    result = prime * result + ((data == null) ? 0 : data.hashCode());
    result = prime * result + ((templateId == null) ? 0 : templateId.hashCode());
    result = prime * result + ((templateParams == null) ? 0 : templateParams.hashCode());
    result = prime * result + ((dataType == null) ? 0 : dataType.hashCode());
    result = prime * result + ((algorithm == null) ? 0 : algorithm.hashCode());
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
    AuthorizeAndImportRequestBody other = (AuthorizeAndImportRequestBody) obj;
    if (privateKey == null) {
      if (other.privateKey != null)
        return false;
    } else if (!privateKey.equals(other.privateKey))
      return false;
    if (data == null) {
      if (other.data != null)
        return false;
    } else if (!data.equals(other.data))
      return false;
    if (templateId == null) {
      if (other.templateId != null)
        return false;
    } else if (!templateId.equals(other.templateId))
      return false;
    if (templateParams == null) {
      if (other.templateParams != null)
        return false;
    } else if (!templateParams.equals(other.templateParams))
      return false;
    if (dataType == null) {
      if (other.dataType != null)
        return false;
    } else if (!dataType.equals(other.dataType))
      return false;
    if (algorithm == null) {
      if (other.algorithm != null)
        return false;
    } else if (!algorithm.equals(other.algorithm))
      return false;
    return true;
  }

  @Override
  public Preamble getPreamble() {
    // The current dataType and its default are passed as parallel one-element arrays, so the
    // preamble covers this single optional field.
    return Preamble.ofSequence(new Object[] { dataType }, new Object[] { DEFAULT_DATA_TYPE });
  }

}
