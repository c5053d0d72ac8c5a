package br.com.jalvalor.icpm.android.communication;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import br.com.jalvalor.icpm.android.IcpmApplicationAndroid;
import br.com.jalvalor.icpm.mobile.communication.HttpOutputConnection;
import br.com.jalvalor.icpm.mobile.communication.SmsOutputConnection;
import br.com.jalvalor.icpm.mobile.platform.ConnectionFactory;

/**
 * Connection factory implementation for Android: OkHttp for HTTP, the SmsManager for SMS and the
 * ConnectivityManager for the network state.
 */
public class ConnectionFactoryAndroid implements ConnectionFactory {
	/** The application context. */
	private final Context applicationContext = IcpmApplicationAndroid
			.getInstance().getApplicationContext();

	/**
	 * The HTTP connection shared by every request between initHttpClient and releaseHttpClient.
	 */
	private OkHttpConnectionAndroid httpConnection;

	// Indicates if there is a connected network
	@Override
	public boolean hasInternet() {
		ConnectivityManager manager = (ConnectivityManager) applicationContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();

		return info != null && info.isConnected();
	}

	// Gets a new SMS connection
	@Override
	public SmsOutputConnection getSmsOutputConnection() {
		return new SmsOutputConnectionAndroid(applicationContext);
	}

	// Gets the shared HTTP connection, creating it when the client was not initialized
	@Override
	public synchronized HttpOutputConnection getHttpOutputConnection() {
		if (httpConnection == null) {
			initHttpClient();
		}

		return httpConnection;
	}

	// Creates the HTTP client
	@Override
	public synchronized void initHttpClient() {
		httpConnection = new OkHttpConnectionAndroid();
	}

	// Releases the HTTP client
	@Override
	public synchronized void releaseHttpClient() {
		if (httpConnection != null) {
			httpConnection.close();
			httpConnection = null;
		}
	}
}
