/*
 * Generates a random password, saves it in configuration, wraps it in a registration confirmation
 * request and hands that to the communicator, whose listener callbacks handle the outcome. The
 * user id, phone number and send mode come from configuration, and the injected platform value
 * goes into the request body. Only the error callback touches configuration again, setting the
 * storage version back to "11".
 */
package br.com.jalvalor.icpm.mobile.util;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.IcpmMessage;
import br.com.jalvalor.icpm.messages.entities.body.ConfirmRegistrationRequestBody;
import br.com.jalvalor.icpm.messages.entities.body.basic.ConfirmRegistrationTbs;
import br.com.jalvalor.icpm.messages.entities.body.basic.Platform;
import br.com.jalvalor.icpm.messages.entities.header.MobileHeader;
import br.com.jalvalor.icpm.mobile.cdi.CDI;
import br.com.jalvalor.icpm.mobile.communication.SendMode;
import br.com.jalvalor.icpm.mobile.config.ConfigOption;
import br.com.jalvalor.icpm.mobile.exceptions.NetworkException;
import br.com.jalvalor.icpm.mobile.interfaces.Communicator;
import br.com.jalvalor.icpm.mobile.interfaces.ConfigService;
import br.com.jalvalor.icpm.mobile.interfaces.CryptoService;
import br.com.jalvalor.icpm.mobile.listeners.NetworkListener;
import br.com.jalvalor.icpm.mobile.listeners.Pausable;
import br.com.jalvalor.icpm.mobile.log.Log;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

public class StoreUpgradeHelper {

	/**
	 * Generate a random password, store it locally and send it to the server side. If the sending fails, the storage
	 * version is set back to "11".
	 */
	public static void sendDevicePassword() {
		final ConfigService configService = CDI.inject(ConfigService.class);
		final CryptoService cryptoService = CDI.inject(CryptoService.class);
		final Communicator communicator = CDI.inject(Communicator.class);
		Platform platform = CDI.inject(Platform.class);

		// The password is stored before anything is sent, so it stays in configuration even when
		// the request later fails.
		String password = cryptoService.generateRandomPassword();
		configService.set(ConfigOption.RANDOM_PASSWORD, password);
		// Long.parseLong throws NumberFormatException if the stored user id is missing or not
		// numeric, and then nothing is sent.
		Long userId = Long.parseLong(configService.get(ConfigOption.USER_ID));
		String certificateIdentifier = configService.get(ConfigOption.PHONE_NUMBER);
		SendMode sendMode = SendMode.of(configService.get(ConfigOption.SEND_MODE));

		// The password is first encoded alone as a ConfirmRegistrationTbs in unaligned PER, and
		// those bytes become the body's last argument.
		ConfirmRegistrationTbs beforeTbs = new ConfirmRegistrationTbs(0, password);
		UperOutputStream out = new UperOutputStream();
		beforeTbs.encode(out);

		byte[] beforeTbsByte = out.toByteArray();

		final Message beforeMessage = new IcpmMessage(new MobileHeader(8, 23, 0, 0l, userId.longValue(),
				null), new ConfirmRegistrationRequestBody(platform.getValue(), certificateIdentifier, "0".getBytes(), beforeTbsByte));

		// onReceive only logs; onError resets the storage version but leaves the stored random
		// password in place.
		communicator.update(beforeMessage, 0, sendMode, 0, new NetworkListener() {

			public void onSending(int retryNumber, boolean sendOtpDriver, Pausable sender) {
			}

			public void onSent() {
			}

			@Override
			public void onReceive(Message message) {
				Log.info(this, "Success with update communication.");
			}

			@Override
			public void onError(NetworkException t) {
				Log.error(this, "Failed to update", t);
				configService.set(ConfigOption.STORAGE_VERSION, "11");
			}
		});
	}
}
