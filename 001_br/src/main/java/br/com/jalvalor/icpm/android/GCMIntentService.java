/*
 * Receives push messages and registration callbacks, and keeps the server informed of this
 * device's push registration id. A push that arrives while no activity is visible loads the
 * application if needed, posts a notification and marks the app as started by push. registerOnPush
 * either asks for a new registration, whose result reaches onRegistered only as a log line, or,
 * when the device is already registered and a user id is stored, sends the existing id to the
 * server. The id is saved locally once that send succeeds.
 */
package br.com.jalvalor.icpm.android;

import android.content.Context;
import android.content.Intent;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.IcpmMessage;
import br.com.jalvalor.icpm.messages.entities.body.PushIdRequestBody;
import br.com.jalvalor.icpm.messages.entities.header.MobileHeader;
import br.com.jalvalor.icpm.mobile.application.IcpmConstants;
import br.com.jalvalor.icpm.mobile.cdi.CDI;
import br.com.jalvalor.icpm.mobile.communication.SendMode;
import br.com.jalvalor.icpm.mobile.config.ConfigOption;
import br.com.jalvalor.icpm.mobile.exceptions.NetworkException;
import br.com.jalvalor.icpm.mobile.interfaces.Communicator;
import br.com.jalvalor.icpm.mobile.interfaces.ConfigService;
import br.com.jalvalor.icpm.mobile.listeners.NetworkListener;
import br.com.jalvalor.icpm.mobile.listeners.Pausable;
import br.com.jalvalor.icpm.mobile.log.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

public class GCMIntentService extends GCMBaseIntentService {

	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	public GCMIntentService() {
		super(SENDER_ID);
	}

	@Override
	protected String[] getSenderIds(Context context) {
		return new String[] { SENDER_ID };
	}

	@Override
	protected void onMessage(Context context, Intent pushIntent) {
		Log.info(this, "Message received via push");
		try {
			IcpmApplicationAndroid application = IcpmApplicationAndroid.getInstance();
			// Loading comes before setStartedByPush because load() ends with clear(). If the flag
			// were set first, clear() would reset it to false.
			if (!application.isLoaded())
				application.load();

			if (!application.isOnForeground()) {
				NotificationService.createNotification(context, pushIntent);
				application.setStartedByPush(true);
			}

		} catch (Exception ex) {
			Log.error(this, "Error reading the captured push message", ex);
		}
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.trace(this, "onRegistered.registrationId = " + registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		try {
			Log.debug(this, "onUnregistered.registrationId = " + registrationId);
			// Losing the registration starts registerOnPush again right away, which calls register
			// whenever GCMRegistrar reports the device as unregistered.
			registerOnPush(getApplicationContext());
		} catch (Exception ex) {
			Log.error(this, "Could not ask to register on push server again", ex);
		}
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.error(this, "Error trying to register on push server: " + errorId, null);
	}

	public static void registerOnPush(Context applicationContext) {

		final ConfigService configService = CDI.inject(ConfigService.class);

		// Device and manifest checks run only in non-release builds.
		if (!IcpmConstants.RELEASE_BUILD) {
			GCMRegistrar.checkDevice(applicationContext);
			GCMRegistrar.checkManifest(applicationContext);
		}

		if (!GCMRegistrar.isRegistered(applicationContext)) {
			GCMRegistrar.register(applicationContext, SENDER_ID);
		} else if (!configService.get(ConfigOption.USER_ID).equals("-1")) {
			SendAndSavePushId(GCMRegistrar.getRegistrationId(applicationContext));
		}

	}

	private static void SendAndSavePushId(final String registrationId) {
		try {
			final ConfigService configService = CDI.inject(ConfigService.class);

			final Communicator communicator = CDI.inject(Communicator.class);
			// A user id that is not a valid long throws NumberFormatException here. The outer
			// catch logs it, so nothing is sent.
			long userId = Long.parseLong(configService.get(ConfigOption.USER_ID));
			Message pushRequest = new IcpmMessage(
					new MobileHeader(
							8,
							3,
							0,
							0,
							userId,
							null),
					new PushIdRequestBody(registrationId));
			// The message is sent over HTTP only. PUSH_ID is saved only in onSent, so a failed
			// send keeps the old stored value, and a later registerOnPush call sends again.
			communicator.send(pushRequest, 0, SendMode.ONLY_HTTP, 0, new NetworkListener() {

				@Override
				public void onSent() {
					configService.set(ConfigOption.PUSH_ID, registrationId);
				}

				@Override
				public void onError(NetworkException ne) {
					Log.error(this, "Could not send our push id to MCC", ne);
				}
				@Override
				public void onSending(int messageCode, boolean useSms, Pausable sender) {}

				@Override
				public void onReceive(Message message) {}

			});
		} catch (Exception e) {
			Log.error(GCMIntentService.class, "Could not save the registration id", e);
		}
	}
}
