/*
 * Checks, in the VALIDATE stage, messages whose header lists additional service 2. Such a message
 * continues only if a non-empty AET license is configured, and its input record is then marked as
 * using AET and saved. Messages without that service pass straight on.
 */
package br.com.jalvalor.icpm.mobile.interceptors;

import br.com.jalvalor.icpm.mobile.cdi.CDI;
import br.com.jalvalor.icpm.mobile.config.ConfigOption;
import br.com.jalvalor.icpm.mobile.exceptions.InternalErrorException;
import br.com.jalvalor.icpm.mobile.interfaces.ConfigService;
import br.com.jalvalor.icpm.mobile.interfaces.RecordManager;
import br.com.jalvalor.icpm.mobile.log.Log;
import br.com.jalvalor.icpm.mobile.model.InputMsgRecord;

public class ValidateAetDriverInterceptor extends AbstractValidateInterceptor
{
	private ConfigService configService = (ConfigService)CDI.inject(ConfigService.class);
	private RecordManager recordManager = (RecordManager)CDI.inject(RecordManager.class);

	public void onMessage()
	{
		Log.trace(this, "Begin validating AET Driver...");
		if (isPresent())
		{
			if (hasLicense())
			{
				Log.trace(this, "Using AET Driver");
				// No exception is caught in this method, so errors from saveUse propagate to
				// whoever called callNext.
				saveUse();

				Log.trace(this, "End validating AET Driver.");
				chain.callNext();
			}
			else
			{
				Log.error(this, "Error validating AET Driver.", null);
				chain.abort(new InternalErrorException(
						"Error on using AET driver. License not found.", false));
			}
		}
		else
		{
			Log.trace(this, "End validating AET Driver.");
			chain.callNext();
		}
	}

	private boolean isPresent()
	{
		return isAdditionalServicePresent(2);
	}

	private boolean hasLicense()
	{
		return configService.get(ConfigOption.AET_LICENSE) != null
				&& configService.get(ConfigOption.AET_LICENSE).length() > 0;
	}

	private void saveUse()
	{
		// Requires the chain to carry a record; that record is flagged and saved again after the
		// decode stage saved it.
		InputMsgRecord record = chain.getRecord();
		record.setUseAet(true);
		recordManager.save(record);
	}

}
