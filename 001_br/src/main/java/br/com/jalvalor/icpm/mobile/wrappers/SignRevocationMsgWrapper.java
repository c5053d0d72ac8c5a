/*
 * Adapts a message whose body is a RevocationResponseBody to the signature wrapper. The hash, its
 * type, the certificate id and the template come from the body. The title comes from the resource
 * bundle key revoke_certificate.title, the cost is zero and isComplex keeps the base default of
 * false.
 */
package br.com.jalvalor.icpm.mobile.wrappers;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.body.RevocationResponseBody;
import br.com.jalvalor.icpm.messages.entities.body.basic.DataType;
import br.com.jalvalor.icpm.messages.entities.template.TemplateParams;

import esec.util.ResourceBundle;

public class SignRevocationMsgWrapper extends SignatureMsgWrapper
{
	public SignRevocationMsgWrapper(Message msg)
	{
		super(msg);
	}

	@Override
	public String getApName()
	{
		return ResourceBundle.get("revoke_certificate.title");
	}

	@Override
	public byte[] getHash()
	{
		return ((RevocationResponseBody) getBody()).getData().getValue();
	}

	@Override
	public DataType getHashClass()
	{
		return ((RevocationResponseBody) getBody()).getDataType();
	}

	@Override
	public double getCostOfSignature()
	{
		return 0;
	}

	@Override
	public int getCertificateId()
	{
		return ((RevocationResponseBody) getBody()).getCertificateId().getValue();
	}

	@Override
	protected TemplateParams getTemplateParams()
	{
		return ((RevocationResponseBody) getBody()).getTemplateParams();
	}

	@Override
	public short getTemplateId()
	{
		// The narrowing cast keeps only the low 16 bits of the template id, as in the sibling
		// wrappers.
		return (short) ((RevocationResponseBody) getBody()).getTemplateId().getValue();
	}
}
