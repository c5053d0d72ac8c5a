/*
 * Posts a notification for a push received in the background and reopens the app when the user
 * taps it. createNotification points the push intent at this service and wraps it in a
 * PendingIntent. onHandleIntent later receives that intent and launches SplashActivity only when
 * the "message" extra is present.
 */
package br.com.jalvalor.icpm.android;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import br.com.jalvalor.icpm.mobile.log.Log;

public class NotificationService extends IntentService {

	public static final String MESSAGE_EXTRA = "message";

	public NotificationService() {
		super("NotificationService");
	}

	@Override
	protected void onHandleIntent(Intent messageIntent) {
		try {

			boolean ok = validateIntent(messageIntent);

			if (ok) {
				Intent i = new Intent(this, SplashActivity.class);
				// NEW_TASK is needed because a service has no activity task to start from.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				i.addCategory(Intent.CATEGORY_LAUNCHER);
				startActivity(i);
			} else {
				Log.debug(this, "Received intent doesn't contains mandatory fields.");
			}

		} catch (Exception e) {

			Log.debug(this, "Error processing the received intent", e);
		}
	}

	private boolean validateIntent(Intent intent) {
		return intent.hasExtra(MESSAGE_EXTRA);
	}

	public static void createNotification(Context context, final Intent intent) {

		// setClass changes the caller's intent itself, so the push intent from GCMIntentService
		// now targets this service.
		intent.setClass(context, NotificationService.class);

		// With request code 0 and FLAG_UPDATE_CURRENT, a newer push replaces the extras of the
		// existing pending intent instead of adding a second one.
		PendingIntent pendingIntent = PendingIntent.getService(
				context, 0,
				intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		String tickerText = context.getString(R.string.alert_info_message_received);
		String expandedTtitle = context.getString(R.string.app_name);
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(context)
						.setSmallIcon(R.drawable.logo_full_alpha)
						.setContentTitle(expandedTtitle)
						.setContentText(tickerText);

		mBuilder.setContentIntent(pendingIntent);
		mBuilder.setDefaults(Notification.DEFAULT_ALL);
		NotificationManager mNotificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id 1 makes each new notification replace the previous one.
		mNotificationManager.notify(1, mBuilder.build());

	}
}
