/*
 * Base for the wrappers that turn a message into something to sign. Subclasses supply the name,
 * hash, cost, template id, template parameters and complex flag. getDocument hands these, the
 * inherited server id and a RecordManager to DocumentHelper.createDoc.
 */
package br.com.jalvalor.icpm.mobile.wrappers;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.body.basic.DataType;
import br.com.jalvalor.icpm.messages.entities.template.TemplateParams;
import br.com.jalvalor.icpm.mobile.document.DocumentHelper;
import br.com.jalvalor.icpm.mobile.document.IcpmDocument;
import br.com.jalvalor.icpm.mobile.exceptions.TemplateException;
import br.com.jalvalor.icpm.mobile.interfaces.RecordManager;

public abstract class SignatureMsgWrapper extends InputMsgWrapper
{
	public SignatureMsgWrapper(Message msg)
	{
		super(msg);
	}

	public IcpmDocument getDocument(RecordManager manager) throws TemplateException
	{
		// The arguments are evaluated left to right. Each subclass getter runs once per call, so a
		// body of the wrong type fails before createDoc is reached.
		return DocumentHelper.createDoc(
			getServerId(),
			getApName(),
			getCostOfSignature(),
			isComplex(),
			getHash(),
			getTemplateId(),
			getTemplateParams(),
			manager);
	}

	/**
	 * This default of false is used unless a subclass reads the flag from its body.
	 */
	public boolean isComplex()
	{
		return false;
	}

	public abstract String getApName();

    public abstract byte[] getHash();

    public abstract DataType getHashClass();

    public abstract double getCostOfSignature();

    public abstract int getCertificateId();

    public abstract short getTemplateId();

    protected abstract TemplateParams getTemplateParams();
}
