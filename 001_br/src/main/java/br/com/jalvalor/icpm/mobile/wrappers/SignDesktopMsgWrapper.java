/*
 * Adapts a message whose body is an AuthorizeRequestBody to the signature wrapper. The hash, its
 * type, the certificate id and the template come from the body. The name is read from the resource
 * bundle key app.name, the cost is fixed at zero and the document is never complex.
 */
package br.com.jalvalor.icpm.mobile.wrappers;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.body.AuthorizeRequestBody;
import br.com.jalvalor.icpm.messages.entities.body.basic.DataType;
import br.com.jalvalor.icpm.messages.entities.template.TemplateParams;

import esec.util.ResourceBundle;

public class SignDesktopMsgWrapper extends SignatureMsgWrapper
{
	public SignDesktopMsgWrapper(Message msg)
	{
		super(msg);
	}

	@Override
	public String getApName()
	{
		return ResourceBundle.get("app.name");
	}

	@Override
	public byte[] getHash()
	{
		// Each getter casts the body, so a message that carries any other body type fails with a
		// ClassCastException.
		return ((AuthorizeRequestBody) getBody()).getData().getValue();
	}

	@Override
	public DataType getHashClass()
	{
		return ((AuthorizeRequestBody) getBody()).getDataType();
	}

	@Override
	public double getCostOfSignature()
	{
		return 0;
	}

	@Override
	public int getCertificateId()
	{
		return ((AuthorizeRequestBody) getBody()).getCertificateId().getValue();
	}

	@Override
	protected TemplateParams getTemplateParams()
	{
		return ((AuthorizeRequestBody) getBody()).getTemplateParams();
	}

	@Override
	public short getTemplateId()
	{
		// Narrowing to short keeps only the low 16 bits, so a template id of 40000 would come back
		// as -25536.
		return (short) ((AuthorizeRequestBody) getBody()).getTemplateId().getValue();
	}

	@Override
	public boolean isComplex()
	{
		return false;
	}
}
