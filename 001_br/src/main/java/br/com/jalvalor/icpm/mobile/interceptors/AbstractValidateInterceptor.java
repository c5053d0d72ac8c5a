/*
 * Base for VALIDATE-stage interceptors, adding a check of whether the current message's server
 * header lists a given additional service value.
 */
package br.com.jalvalor.icpm.mobile.interceptors;

import br.com.jalvalor.icpm.messages.entities.header.ServerHeader;
import br.com.jalvalor.icpm.messages.entities.header.basic.AdditionalService;
import br.com.jalvalor.icpm.messages.entities.header.basic.AdditionalServices;
import br.com.jalvalor.icpm.mobile.wrappers.InputMsgWrapper;

abstract class AbstractValidateInterceptor extends AbstractInterceptor
{

	public AbstractValidateInterceptor()
	{
		super(InputStage.VALIDATE);
	}

	/**
	 * Scans the header's additional services for one whose value equals the argument and stops at
	 * the first match; a header without the list yields false, and so does an empty list.
	 */
	protected boolean isAdditionalServicePresent(int additionalService)
	{
		ServerHeader header = InputMsgWrapper.headerOf(chain.getMessage());

		AdditionalServices optServices = header.getAdditionalServices();

		boolean present = false;

		if (optServices != null)
		{
			for (int i = 0; i < optServices.size(); i++)
			{
				AdditionalService service = (AdditionalService) optServices.get(i);
				if (service.getValue() == additionalService)
				{
					present = true;
					break;
				}
			}
		}

		return present;
	}
}
