/*
 * Describes one document to be signed in a batch request: a transaction id, a complex-document
 * flag, a data type, the data bytes, a template id and optional template parameters. The flag and
 * the data type have shared defaults, true and data type 0. Both constructors fall back to these
 * defaults, and getPreamble and doEncode pass them along for those two fields. Encoding and
 * decoding walk the six fields in the same order. The preamble lists only the two defaulted
 * fields.
 */
package br.com.jalvalor.icpm.messages.entities.body.basic;

import br.com.jalvalor.icpm.messages.base.types.asn1.BOOLEAN;
import br.com.jalvalor.icpm.messages.base.types.asn1.OctetString;
import br.com.jalvalor.icpm.messages.base.types.asn1.Sequence;
import br.com.jalvalor.icpm.messages.base.util.Codec;
import br.com.jalvalor.icpm.messages.entities.simple.TemplateId;
import br.com.jalvalor.icpm.messages.entities.simple.TransactionId;
import br.com.jalvalor.icpm.messages.entities.template.TemplateParams;
import br.com.jalvalor.icpm.per.unaligned.Preamble;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import esec.print.PrintUtil;
import esec.util.Arrays;

public class BatchSignatureRequestDetail extends Sequence {
	/**
	 * Defaults shared by the constructors, getPreamble and doEncode; changing one changes what
	 * counts as the default in all three places.
	 */
	private static final BOOLEAN DEFAULT_COMPLEX_DOCUMENT = BOOLEAN.TRUE;
	private static final DataType DEFAULT_DATA_TYPE = new DataType(0);
	
	private TransactionId id;
	private BOOLEAN complexDocument;
	private DataType dataType;
	private OctetString data;
	private TemplateId templateId;
	private TemplateParams templateParams;
	

	public BatchSignatureRequestDetail() {
		super();
		
		this.dataType = DEFAULT_DATA_TYPE;
		this.complexDocument  = DEFAULT_COMPLEX_DOCUMENT;
	}



	/**
	 * The data and template id are always wrapped, and a null dataType falls back to type 0. A
	 * templateParams array that Arrays.isEmpty reports as empty leaves the field null instead of
	 * building a TemplateParams.
	 */
	public BatchSignatureRequestDetail(final long id, final boolean complexDocument, final byte[] data, final int templateId, final Object[] templateParams, final DataType dataType) {
		this.id = new TransactionId(id);
		this.complexDocument  = new BOOLEAN(complexDocument);
		this.dataType = (dataType == null) ?  DEFAULT_DATA_TYPE : dataType;
		this.data = new OctetString(data);
		this.templateId = new TemplateId(templateId);
		this.templateParams = (Arrays.isEmpty(templateParams)) ? null : TemplateParams.of(templateParams);
	}



	
	/**
	 * Pairs each defaulted field with its default in the order they are encoded: complex document
	 * first, then data type.
	 */
	public Preamble getPreamble() {
		return Preamble.ofSequence(new Object[]{complexDocument,
												dataType
												},
								   new Object[]{DEFAULT_COMPLEX_DOCUMENT,
											    DEFAULT_DATA_TYPE}
								   ); 
	}

	
	protected void doEncode(final UperOutputStream out) {
		Codec.encode(out, id);
		// The defaults passed in these two calls are the same objects paired with these fields in
		// getPreamble.
		Codec.encode(out, complexDocument, DEFAULT_COMPLEX_DOCUMENT);
		Codec.encode(out, dataType, DEFAULT_DATA_TYPE);
		Codec.encode(out, data);
		Codec.encode(out, templateId);
		Codec.encode(out, templateParams);
	}


	
	/**
	 * Mirrors doEncode field for field. Only the two defaulted fields are read with the preamble,
	 * and a changed order would misread the stream.
	 */
	protected void doDecode(final UperInputStream in, final Preamble preamble) {
		id = (TransactionId) Codec.decode(in, TransactionId.class);
		complexDocument = (BOOLEAN) Codec.decode(in, BOOLEAN.class, preamble);
		dataType = (DataType) Codec.decode(in, DataType.class, preamble);
		data = (OctetString) Codec.decode(in, OctetString.class);
		templateId = (TemplateId) Codec.decode(in, TemplateId.class);
		templateParams = (TemplateParams)Codec.decode(in, TemplateParams.class);
	}



	public TransactionId getId() {
		return id;
	}



	public void setId(final TransactionId id) {
		this.id = id;
	}



	public BOOLEAN getComplexDocument() {
		return complexDocument;
	}



	public void setComplexDocument(final BOOLEAN complexDocument) {
		this.complexDocument = complexDocument;
	}



	public DataType getDataType() {
		return dataType;
	}



	public void setDataType(final DataType dataType) {
		this.dataType = dataType;
	}



	public OctetString getData() {
		return data;
	}



	public void setData(final OctetString data) {
		this.data = data;
	}



	public TemplateId getTemplateId() {
		return templateId;
	}



	public void setTemplateId(final TemplateId templateId) {
		this.templateId = templateId;
	}



	public TemplateParams getTemplateParams() {
		return templateParams;
	}



	public void setTemplateParams(final TemplateParams templateParams) {
		this.templateParams = templateParams;
	}

	

	
	public String toString() {
		return toString(0);
	}



	
	public String toString(final int level) {
		StringBuffer sb = new StringBuffer();

		sb.append(PrintUtil.header(this.getClass()));
		sb.append(PrintUtil.attribute(level, "id", id));
		sb.append(PrintUtil.attribute(level, "complexDocument", complexDocument));
		sb.append(PrintUtil.attribute(level, "dataType", dataType));
		sb.append(PrintUtil.attribute(level, "data", data));
		sb.append(PrintUtil.attribute(level, "templateId", templateId));
		sb.append(PrintUtil.attribute(level, "templateParams", templateParams));
		sb.append(PrintUtil.footer(level));

		return sb.toString();
	}



	
	/**
	 * Hashes the six fields with the 31 multiplier and 0 for null. The order differs from equals,
	 * but both use the same six fields, so equal objects hash alike.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((complexDocument == null) ? 0 : complexDocument.hashCode());
		result = prime * result + ((data == null) ? 0 : data.hashCode());
		result = prime * result + ((dataType == null) ? 0 : dataType.hashCode());
		result = prime * result + ((templateId == null) ? 0 : templateId.hashCode());
		result = prime * result + ((templateParams == null) ? 0 : templateParams.hashCode());
		return result;
	}



	
	/**
	 * Requires exactly the same class, then compares all six fields, with two nulls counting as
	 * equal.
	 */
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (this.getClass() != obj.getClass())
			return false;
		BatchSignatureRequestDetail other = (BatchSignatureRequestDetail) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		}
		else if (!id.equals(other.id))
			return false;
		if (complexDocument == null) {
			if (other.complexDocument != null)
				return false;
		}
		else if (!complexDocument.equals(other.complexDocument))
			return false;
		if (data == null) {
			if (other.data != null)
				return false;
		}
		else if (!data.equals(other.data))
			return false;
		if (dataType == null) {
			if (other.dataType != null)
				return false;
		}
		else if (!dataType.equals(other.dataType))
			return false;
		if (templateId == null) {
			if (other.templateId != null)
				return false;
		}
		else if (!templateId.equals(other.templateId))
			return false;
		if (templateParams == null) {
			if (other.templateParams != null) {
				return false;
			}
		}
		else if (!templateParams.equals(other.templateParams)) {
			return false;
		}
		return true;
	}



	

}
