/*
 * Reads a batch signature request. It holds per-batch values such as cost, certificate id,
 * template and AP name, and a list of per-document details addressed by index. getDocument
 * combines these with a caller-supplied hash, template and record manager to build the document
 * for one entry, identified by that entry's id. Callers step through positions from zero to
 * getDocumentCount() minus one.
 */
package br.com.jalvalor.icpm.mobile.wrappers;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.body.BatchSignatureRequestBody;
import br.com.jalvalor.icpm.messages.entities.body.basic.BatchSignatureRequestDetail;
import br.com.jalvalor.icpm.messages.entities.template.TemplateParams;
import br.com.jalvalor.icpm.mobile.document.DocumentHelper;
import br.com.jalvalor.icpm.mobile.document.IcpmDocument;
import br.com.jalvalor.icpm.mobile.exceptions.TemplateException;
import br.com.jalvalor.icpm.mobile.interfaces.RecordManager;

public class BatchSignatureRequestMsgWrapper extends InputMsgWrapper {

	public BatchSignatureRequestMsgWrapper(Message message) {
		super(message);
	}

	/**
	 * The template id and params come from the caller, not from this body. The id of the entry at
	 * position becomes the last argument, so position must be a valid index. TemplateException is
	 * passed on from DocumentHelper.
	 */
	public IcpmDocument getDocument(RecordManager recordManager, byte[] hash, short TemplateId,
			TemplateParams params, int position) throws TemplateException {
		return DocumentHelper.createBatchDoc(getServerId(), getApName(), getCostOfSignature(),
				true, hash, TemplateId, params, recordManager, getDocumentAt(position).getId()
						.getLong());
	}

	public double getCostOfSignature() {
		return ((BatchSignatureRequestBody) getBody()).getSignatureCost().getValue();
	}

	public int getCertificateId() {
		return ((BatchSignatureRequestBody) getBody()).getCertificateId().getValue();
	}

	public short getTemplateId() {
		return (short) ((BatchSignatureRequestBody) getBody()).getTemplateId().getValue();
	}

	public TemplateParams getTemplateParams() {
		return ((BatchSignatureRequestBody) getBody()).getTemplateParams();
	}

	public String getApName() {
		return ((BatchSignatureRequestBody) getBody()).getApName().getValue();
	}

	public int getDocumentCount() {
		return ((BatchSignatureRequestBody) getBody()).getDatas().size();
	}

	public BatchSignatureRequestDetail getDocumentAt(int index) {
		BatchSignatureRequestDetail document = (BatchSignatureRequestDetail) ((BatchSignatureRequestBody) getBody())
				.getDatas().get(index);
		return document;
	}

}
