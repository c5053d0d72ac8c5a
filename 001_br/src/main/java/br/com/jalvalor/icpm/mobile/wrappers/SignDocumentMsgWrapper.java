/*
 * Adapts a message whose body is a SignatureRequestBody. Unlike the desktop and revocation
 * wrappers, it reads every value from the body, including the application name, the cost and the
 * complex flag.
 */
package br.com.jalvalor.icpm.mobile.wrappers;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.body.SignatureRequestBody;
import br.com.jalvalor.icpm.messages.entities.body.basic.DataType;
import br.com.jalvalor.icpm.messages.entities.template.TemplateParams;

public class SignDocumentMsgWrapper extends SignatureMsgWrapper
{
	public SignDocumentMsgWrapper(Message msg)
	{
		super(msg);
	}

	@Override
	public String getApName()
	{
		return ((SignatureRequestBody) getBody()).getApName().getValue();
	}

	@Override
	public byte[] getHash()
	{
		return ((SignatureRequestBody) getBody()).getData().getValue();
	}

	@Override
	public DataType getHashClass()
	{
		return ((SignatureRequestBody) getBody()).getDataType();
	}

	@Override
	public double getCostOfSignature()
	{
		// The stored cost is divided by 100.0, so 1250 yields 12.5. The double divisor keeps the
		// fraction even when the value is integral.
		return ((SignatureRequestBody) getBody()).getSignatureCost().getValue() / 100.0;
	}

	@Override
	public int getCertificateId()
	{
		return ((SignatureRequestBody) getBody()).getCertificateId().getValue();
	}

	@Override
	protected TemplateParams getTemplateParams()
	{
		return ((SignatureRequestBody) getBody()).getTemplateParams();
	}

	@Override
	public short getTemplateId()
	{
		// The cast to short keeps only the low 16 bits, so ids above 32767 wrap to negative
		// values.
		return (short) ((SignatureRequestBody) getBody()).getTemplateId().getValue();
	}

	@Override
	public boolean isComplex()
	{
		// This is the only wrapper shown that takes the complex flag from the message instead of
		// the base default of false.
		return ((SignatureRequestBody) getBody()).getComplexDocument().getValue();
	}
}
