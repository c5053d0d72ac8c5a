package br.com.jalvalor.icpm.android.communication;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

import br.com.jalvalor.icpm.mobile.communication.SmsOutputConnection;
import br.com.jalvalor.icpm.mobile.exceptions.NetworkException;
import br.com.jalvalor.icpm.mobile.listeners.NetworkListener;
import br.com.jalvalor.icpm.mobile.listeners.ResultListener;
import br.com.jalvalor.icpm.mobile.log.Log;

import esec.util.encoders.Base64;

import java.util.ArrayList;

/**
 * Common class responsible for sending information (which might exceed the
 * length of a single SMS). It has a listener which is used for informing that the
 * SMS was sent or that there was an error while sending it.
 *
 */
public class SmsOutputConnectionAndroid implements SmsOutputConnection {

	private Context applicationContext;

	/**
	 * Creates the connection, receiving the application context from which it
	 * will be used.
	 * 
	 * @param applicationContext
	 */
	public SmsOutputConnectionAndroid(Context applicationContext) {
		this.applicationContext = applicationContext;
	}

	public void send(NetworkListener listener, String smsUrl, byte[] body) {
		SmsReceiver smsReceiver = new SmsReceiver(listener);
		// SMS_SENT is broadcast only for the last part, so this receiver reports once per message.
		applicationContext.registerReceiver(smsReceiver, new IntentFilter("SMS_SENT"));
		SmsManager sms = SmsManager.getDefault();
		// The body is sent as Base64 text; divideMessage splits it into parts that each fit one
		// SMS.
		ArrayList<String> parts = sms.divideMessage(new String(Base64.encode(body)));

		// Create pending intents that will be called for each part of the SMS
		ArrayList<PendingIntent> intents = new ArrayList<PendingIntent>();
		for (int i = 0; i < parts.size(); i++) {
			// All intents use request code 0. The different action keeps the last part's intent
			// separate from the shared SMS_OK one.
			intents.add(PendingIntent.getBroadcast(applicationContext, 0,
					new Intent((i == parts.size() - 1) ? "SMS_SENT" : "SMS_OK"), 0));
		}

		// the number sits between "//" and ":" in the URL
		String number = smsUrl.split("//")[1].split(":")[0];

		sms.sendMultipartTextMessage(number, null, parts, intents, null);
	}

	@Override
	public void send(ResultListener listener, String smsUrl, byte[] body) {
	}

	/**
	 * Receiver of events relating to sending the SMS.
	 */
	private class SmsReceiver extends BroadcastReceiver {

		private NetworkListener listener;

		public SmsReceiver(NetworkListener listener) {
			this.listener = listener;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// This result code belongs to the broadcast for the last part; results for earlier
			// parts never reach here.
			int status = this.getResultCode();
			applicationContext.unregisterReceiver(this);
			if (status == Activity.RESULT_OK) {
				// The last part of the SMS was sent
				this.listener.onSent();
				Log.debug(this, "Message sent via SMS");
			} else {
				// The SMS could not be sent
				this.listener.onError(new NetworkException("Could not send the SMS: status = " + status));
			}
		}
	}
}
