package br.com.jalvalor.icpm.android.jalvibex;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import br.com.jalvalor.icpm.android.IcpmApplicationAndroid;
import br.com.jalvalor.icpm.android.R;
import br.com.jalvalor.icpm.mobile.cdi.CDI;
import br.com.jalvalor.icpm.mobile.config.ConfigOption;
import br.com.jalvalor.icpm.mobile.interfaces.ConfigService;
import br.com.jalvalor.icpm.mobile.log.Log;

import com.jalvibex.library.Jalvibex;

import java.util.HashMap;

/**
 * A service running in background and performing actions related to Jalvibex.
 * <p>
 * The service can be requested to show Jalvibex notifications or to show the
 * Jalvibex report dialog.
 * <p>
 * It must have an action associated with it, which is either
 * {@link JalvibexAction#SEND_REPORT} or {@link JalvibexAction#SHOW_NOTIFICATION}
 */
public class JalvibexService extends Service {
	/**
	 * Intent extra key for the JalvibexAction to run; every start command reads it.
	 */
	public static final String ACTION_EXTRA = "ACTION";

	/**
	 * Unique notification ID for Android NotificationManager
	 */
	private static final int JALVIBEX_NOTIFY_ID = 16;

	private ConfigService configService;

	public JalvibexService() {
		configService = CDI.inject(ConfigService.class);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// This is a start-only service, so binding is not supported.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Jalvibex is launched and the email is set on every start command, before the requested
		// action runs.
		startJalvibex();
		setEmail();
		JalvibexAction action = (JalvibexAction) intent
				.getSerializableExtra(ACTION_EXTRA);
		// If the extra is missing, action is null, and switching on a null enum throws
		// NullPointerException.
		switch (action) {
		case SHOW_NOTIFICATION:
			createNotification();
			break;
		case SEND_REPORT:
			sendReport();
			break;
		default:
			throw new IllegalArgumentException("Unknown JalvibexAction: "
					+ action);
		}

		// The service is not recreated after it is killed, so a pending action is not delivered
		// again.
		return START_NOT_STICKY;
	}

	private void sendReport() {
		Jalvibex.showReportDialog();
	}

	/**
	 * Creates an Android Notification which will trigger Jalvibex action when
	 * clicked.
	 */
	private void createNotification() {
		// prepare intent which triggers the Jalvibex. Use internally designed
		// "Action" to identify a trigger
		Intent thisService = new Intent(this, JalvibexService.class);
		// Tapping the notification restarts this service with SEND_REPORT, which opens the report
		// dialog.
		thisService.putExtra(ACTION_EXTRA, JalvibexAction.SEND_REPORT);
		
		PendingIntent pendingIntent = PendingIntent.getService(this, 0,
				thisService, 0);
		Log.info(this, "Jalvibex notification created.");
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this).setSmallIcon(R.drawable.logo_full_alpha)
				.setContentTitle(getString(R.string.jalvibex_notification_report_title))
				.setContentText(getString(R.string.jalvibex_notification_report_text));
		mBuilder.setContentIntent(pendingIntent);
		// A foreground start keeps the service alive while the notification is shown; a later call
		// with the same ID replaces the notification.
		startForeground(JALVIBEX_NOTIFY_ID, mBuilder.build());
	}
	
	/**
	 * Launches Jalvibex
	 */
	private void startJalvibex() {
		Log.info(this, "Starting Jalvibex...");
		HashMap<String, Object> options = new HashMap<String, Object>();
		// Limit max recording time to 30 seconds
		options.put("MaxRecordingTime", 30);
		
		options.put("VideoEnabled", false);

		Jalvibex.launch(IcpmApplicationAndroid.getInstance(),
				"<jalvibex-app-token>", options);
		Log.info(this, "Jalvibex capture started.");
	}
	
	private void setEmail() {
		// The phone number is used as the Jalvibex email identity; nothing is set when it is null or
		// empty.
		String uniqueIdentifier = configService.get(ConfigOption.PHONE_NUMBER);

		if (uniqueIdentifier != null && uniqueIdentifier.length() > 0) {
			Jalvibex.setEmail(uniqueIdentifier);
			String email = Jalvibex.getEmail();
			System.out.println(email);
		}
	}
}
