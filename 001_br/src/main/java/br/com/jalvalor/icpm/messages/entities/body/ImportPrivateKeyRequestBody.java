/*
 * Holds an import-private-key request body: the key bytes, a data blob, a template id with
 * optional template parameters, a data type with a default, and an algorithm. The body is
 * serialised to and from an unaligned PER stream. Only the data type has a default, and it is the
 * single entry getPreamble pairs with that default. doEncode passes the same default when writing
 * it, and doDecode hands the preamble to its read. doEncode and doDecode walk the six components
 * in the same order, which the stream format depends on, while equals and hashCode compare all
 * six.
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

public class ImportPrivateKeyRequestBody extends Sequence implements Body{
	
	//------ Component list-----------------------------------------------------
	private static final DataType DEFAULT_DATA_TYPE = new DataType(3);
	
	private OctetString privateKey;
	private OctetString data;
	private TemplateId templateId;
	private TemplateParams templateParams;
	/**
	 * Starts at the default, so a body made by the no-argument constructor already has a data type
	 * before any decoding or setting.
	 */
	private DataType dataType = DEFAULT_DATA_TYPE;
	private AuthAlgorithm algorithm;
	
	public ImportPrivateKeyRequestBody(){
	}
	
	/**
	 * keyType fills the algorithm field, not dataType. dataType is always rebuilt from 3 here, so
	 * this constructor cannot produce any other data type.
	 */
	public ImportPrivateKeyRequestBody(byte[] privateKey,byte[] data,int templateId, Object[] templateParams,int keyType)
	{
		this.privateKey = new OctetString(privateKey);
		this.data = new OctetString(data);
		this.templateId = new TemplateId(templateId);
		// An array that Arrays.isEmpty reports as empty leaves templateParams null instead of
		// building an empty TemplateParams.
		this.templateParams = Arrays.isEmpty(templateParams) ? null : TemplateParams.of(templateParams);
		this.dataType = new DataType(3);
		this.algorithm = new AuthAlgorithm(keyType);
	}
	
	@Override
	protected void doDecode(UperInputStream input, Preamble preamble) {
		privateKey = (OctetString) Codec.decode(input, OctetString.class);
		data = (OctetString) Codec.decode(input, OctetString.class);
		templateId = (TemplateId) Codec.decode(input, TemplateId.class);
		templateParams = (TemplateParams) Codec.decode(input, TemplateParams.class);
		// Only this read receives the preamble, mirroring dataType being the single entry in
		// getPreamble and the only encode call that takes a default.
		dataType = (DataType) Codec.decode(input, DataType.class, preamble);
		algorithm = (AuthAlgorithm) Codec.decode(input, AuthAlgorithm.class);
	}

	@Override
	protected void doEncode(UperOutputStream output) {
		// The write order privateKey, data, templateId, templateParams, dataType, algorithm must
		// stay identical to the read order in doDecode.
		Codec.encode(output, privateKey);
		Codec.encode(output, data);
		Codec.encode(output, templateId);
		// templateParams is null here when the constructor got an empty array, and Codec.encode
		// decides how that is written.
		Codec.encode(output, templateParams);
		Codec.encode(output, dataType, DEFAULT_DATA_TYPE);
		Codec.encode(output, algorithm);
	}
	
	//------ Generated getters and setters--------------------------------------
	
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
	 * Despite its name, this setter replaces algorithm, the value that getAlgorithm returns.
	 */
	public void setKeyType(AuthAlgorithm algorithm) {
		this.algorithm = algorithm;
	}
	
	//------ Generated methods--------------------------------------------------

	@Override
	public String toString() {
		return this.toString(0);
	}

	@Override
	public String toString(int hLevel) {
		StringBuilder builder = new StringBuilder();
		
		builder.append(PrintUtil.header(this.getClass()));
		builder.append(PrintUtil.attribute(hLevel, "privateKey", privateKey));
		builder.append(PrintUtil.attribute(hLevel, "data", data));
		builder.append(PrintUtil.attribute(hLevel, "templateId", templateId));
		builder.append(PrintUtil.attribute(hLevel, "templateParams", templateParams));
		// dataType is printed under the label hashClass and algorithm under AuthAlgorithm, so log
		// output does not use the field names for these two.
		builder.append(PrintUtil.attribute(hLevel, "hashClass", dataType));
		builder.append(PrintUtil.attribute(hLevel, "AuthAlgorithm", algorithm));
		builder.append(PrintUtil.footer(hLevel));
		
		return builder.toString();
	}
	
	@Override
	public int hashCode() {
		// Uses the same 31-multiplier fold over the six fields in declaration order, with each
		// null field adding 0.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.privateKey == null) ? 0 : this.privateKey.hashCode());
		result = prime * result + ((this.data == null) ? 0 : this.data.hashCode());
		result = prime * result + ((this.templateId == null) ? 0 : this.templateId.hashCode());
		result = prime * result + ((this.templateParams == null) ? 0 : this.templateParams.hashCode());
		result = prime * result + ((this.dataType == null) ? 0 : this.dataType.hashCode());
		result = prime * result + ((this.algorithm == null) ? 0 : this.algorithm.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires an exact class match, so a subclass instance never equals a plain instance.
		if (this.getClass() != obj.getClass())
			return false;
		ImportPrivateKeyRequestBody other = (ImportPrivateKeyRequestBody) obj;
		if (this.privateKey == null) {
			if (other.privateKey != null)
				return false;
		}
		else if (!this.privateKey.equals(other.privateKey))
			return false;
		if (this.data == null) {
			if (other.data != null)
				return false;
		}
		else if (!this.data.equals(other.data))
			return false;
		if (this.templateId == null) {
			if (other.templateId != null)
				return false;
		}
		else if (!this.templateId.equals(other.templateId))
			return false;
		if (this.templateParams == null) {
			if (other.templateParams != null)
				return false;
		}
		else if (!this.templateParams.equals(other.templateParams))
			return false;
		if (this.dataType == null) {
			if (other.dataType != null)
				return false;
		}
		else if (!this.dataType.equals(other.dataType))
			return false;
		if (this.algorithm == null) {
			if (other.algorithm != null)
				return false;
		}
		else if (!this.algorithm.equals(other.algorithm))
			return false;
		return true;
	}
	
	@Override
	public Preamble getPreamble() {
		// dataType is the only component with a default, so the preamble is built from it alone.
		return Preamble.ofSequence(
				new Object[] { dataType },
				new Object[] { DEFAULT_DATA_TYPE });
	}
}
