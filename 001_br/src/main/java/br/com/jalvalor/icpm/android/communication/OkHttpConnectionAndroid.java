/*
 * Sends HTTP requests for the shared communication layer and turns replies into NetworkMessage
 * objects. Plain GET, form POST and basic-auth calls go through one OkHttpClient, and
 * buildResponse copies each reply's headers, body bytes and status code into a NetworkMessage.
 * sendHttps works differently: it rewrites the URL to HTTPS and opens an HttpsURLConnection,
 * trusting a bundled PKCS12 truststore unless REQUIRE_WEBTRUST is set. It returns the raw stream
 * in an HttpsResponse instead.
 */
package br.com.jalvalor.icpm.android.communication;

import br.com.jalvalor.icpm.android.IcpmApplicationAndroid;
import br.com.jalvalor.icpm.android.R;
import br.com.jalvalor.icpm.mobile.application.IcpmConstants;
import br.com.jalvalor.icpm.mobile.communication.HttpOutputConnection;
import br.com.jalvalor.icpm.mobile.communication.HttpsResponse;
import br.com.jalvalor.icpm.mobile.communication.NameValuePair;
import br.com.jalvalor.icpm.mobile.communication.NetworkMessage;
import br.com.jalvalor.icpm.mobile.communication.NetworkMessageBody;
import br.com.jalvalor.icpm.mobile.communication.NetworkMessageHead;
import br.com.jalvalor.icpm.mobile.exceptions.NetworkClientException;
import br.com.jalvalor.icpm.mobile.exceptions.NetworkIoException;
import br.com.jalvalor.icpm.mobile.exceptions.NetworkServerException;
import br.com.jalvalor.icpm.mobile.log.Log;

import esec.lang.EsecRuntimeException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.KeyStore;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.Credentials;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A class responsible for OkHttp communication to the server.
 * <p>
 * It can send POST and GET requests. Requests are constructed using
 * {@link NetworkMessage}.
 * 
 */
public class OkHttpConnectionAndroid implements HttpOutputConnection {
	// Password of the bundled truststore
	char[] passphrase = "<truststore-password>".toCharArray();
	
	/**
	 * One client per instance, reused by sendGet, both form-posting paths and sendHttpBasic but
	 * not by sendHttps.
	 */
	private OkHttpClient client = new OkHttpClient();

	@Override
	public NetworkMessage sendGet(String url) {
		Response response = null;
		try {
			Request request = new Request.Builder()
			.url(url)
			.build();
			Response res = client.newCall(request).execute();
			response = res;
		} catch (IOException e) {
			// On an IOException, response stays null, so buildResponse returns null instead of
			// throwing.
			Log.error(this, e.getMessage(), e);
		}

		return buildResponse(response);
	}
	
	@Override
	public HttpsResponse sendHttps(String urlHttp){
		String url = parseToHttps(urlHttp);
		Log.trace(this, "Sending HTTPS request...");

		try {
			KeyStore truststore = KeyStore.getInstance("PKCS12");
			URL httpsUrl = new URL(url);
			HttpsURLConnection httpsCon = (HttpsURLConnection) httpsUrl.openConnection();

			// When web trust is required, no socket factory is set and the platform's default
			// trust store validates the server.
			if (!IcpmConstants.REQUIRE_WEBTRUST) {
				InputStream raw = IcpmApplicationAndroid.getInstance().getResources().openRawResource(R.raw.truststore_prod);
				try {
					// The truststore is read from a raw resource and closed in finally, even if
					// load fails.
					truststore.load(raw, passphrase);
				} finally {
					raw.close();
				}

				TrustManagerFactory tmf = TrustManagerFactory
						.getInstance("X509");
				tmf.init(truststore);

				SSLContext context = SSLContext.getInstance("TLS");
				TrustManager trustManagers[] = tmf.getTrustManagers();
				context.init(null, trustManagers, null);

				SSLSocketFactory sf = context.getSocketFactory();

				httpsCon.setSSLSocketFactory(sf);
			}
			httpsCon.setRequestMethod("GET");
			InputStream responseStream = new BufferedInputStream(
					httpsCon.getInputStream());
			// The status is read after the input stream is opened, and the HttpsResponse holds
			// that stream for the caller to read.
			int status = httpsCon.getResponseCode();
			String contentType = httpsCon.getContentType();
			int contentLength = httpsCon.getContentLength();
			HttpsResponse httpsResponse = new HttpsResponse(contentLength,
					contentType, responseStream);
			if (500 <= status && status < 600) {
				// InternalError is an Error, not an Exception, so it escapes the catch below
				// unwrapped. Exceptions thrown in the try, including the 4xx one, are wrapped in
				// EsecRuntimeException.
				throw new InternalError("failed to get response. HTTP "
						+ status);
			} else if (400 <= status && status < 500) {
				throw new NetworkClientException(status, url.toString(), null);
			}
			return httpsResponse;
		} catch (Exception e) {
			throw new EsecRuntimeException(
					"Could not perform GET using HTTPS", e);
		}
	}

	@Override
	public void close() {
		// Nothing to do here
	}
	
	private String parseToHttps(String urlHttp){
		String url = urlHttp.replace("http://",
				"https://");
		
		// the HTTP port 8080 is replaced by the HTTPS port 8443
		url = url.replace(":8080/",
				":8443/");
		
		return url;
	}

	@Override
	public NetworkMessage sendPost(String url, NetworkMessage request) {
		Response response = null;

		try {
			FormBody.Builder formBuilder = new FormBody.Builder();
			// The body must be NetworkMessageBody.UrlEncoded; any other body type fails with
			// ClassCastException.
			NetworkMessageBody.UrlEncoded body = (NetworkMessageBody.UrlEncoded) request.body;
			for (NameValuePair nv : body.fields) {
				formBuilder.add(nv.name, nv.value);
			}
			FormBody formBody = formBuilder.build();

			Request postRequest = new Request.Builder().url(url).post(formBody)
					.build();

			Response res = client.newCall(postRequest).execute();
			// response is kept before the status check. For example, a 404 throws an IOException
			// that is only printed, and buildResponse still returns a message with code 404. It
			// returns null only when execute itself failed.
			response = res;
			if (!res.isSuccessful()) {
				throw new IOException("Unexpected code " + res);
			}

		} catch (UnsupportedEncodingException e) {
			throw new NetworkIoException(
					"Could not create content of type application/x-www-form-urlencoded",
					e);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return buildResponse(response);

	}

	@Override
	public NetworkMessage sendPost(String url, String jsonRequest) {
		// Always returns null; JSON posting is not handled here.
		return null;
	}

	@Override
	public NetworkMessage sendHttpBasic(String url, String user, String pw, NetworkMessage message)
			throws NetworkIoException, NetworkClientException,
			NetworkServerException {
		if (url.startsWith("http://")) {
			// Only the scheme changes here, unlike parseToHttps: a :8080 port stays as it is.
			url = "https://" + url.substring("http://".length());
		}
		
		Response response = null;
		
		if (message == null){
		// no message to post: send a GET instead
			try {
				Request request = new Request.Builder().url(url).build();
				request = addBasicAuthHeaders(request, user, pw);
				Response res = client.newCall(request).execute();
				response = res;
			} catch (Exception e) {
				// GET failures are traced and reported as a network I/O error.
				Log.trace(this, "Failed to execute communication", e);
				throw new NetworkIoException("Failed to execute communication", e);
			}
		} else {
			try {
				FormBody.Builder formBuilder = new FormBody.Builder();
				NetworkMessageBody.UrlEncoded body = (NetworkMessageBody.UrlEncoded) message.body;
				for (NameValuePair nv : body.fields) {
					formBuilder.add(nv.name, nv.value);
				}
				FormBody formBody = formBuilder.build();
	
				Request postRequest = new Request.Builder().url(url).post(formBody)
						.build();
				postRequest = addBasicAuthHeaders(postRequest, user, pw);
	
				Response res = client.newCall(postRequest).execute();
				response = res;
				// A non-2xx reply is the server's error, whose body holds its fault message.
				if (!res.isSuccessful()) {
					// The NetworkMessage is built before throwing, so the response body is read
					// into the exception and is no longer available afterwards.
					throw new NetworkServerException(res.code(), url, buildResponse(res));
				}
	
			} catch (UnsupportedEncodingException e) {
				throw new NetworkIoException(
						"Could not create content of type application/x-www-form-urlencoded",
						e);
			} catch (IOException e) {
				e.printStackTrace();
				// Connection failures are printed and then rethrown as NetworkIoException, so this
				// path never returns a null message.
				throw new NetworkIoException("Failed to execute communication", e);
			}
		}
		
		return buildResponse(response);
	}

	/**
	 * Build an ICPM {@link NetworkMessage} instance from OkHttp's
	 * {@link Response}.
	 * 
	 * @param response
	 *            OkHttp response received from the server.
	 * @return ICPM {@link NetworkMessage} created from the OkHttp response.
	 */
	private NetworkMessage buildResponse(Response response) {
		NetworkMessage message = null;

		if (response != null) {
			try {
				NameValuePair.Builder headerFields = new NameValuePair.Builder();

				Headers headers = response.headers();
				Set<String> headerNames = headers.names();
				for (String name : headerNames) {
					// OkHttp's Headers.get returns the last value for a name. A header sent
					// several times therefore keeps only its last value here.
					headerFields.add(name, headers.get(name));
				}

				// bytes() reads the whole body into memory and closes it. A body that is already
				// consumed or fails to read is logged, and null is returned.
				message = new NetworkMessage(new NetworkMessageHead(
						headerFields.build()), new NetworkMessageBody(response
						.body() != null ? response.body().bytes() : null),
						response.code());
			} catch (IOException e) {
				Log.error(this, e.getMessage(), e);
			}
		}

		return message;
	}

	/**
	 * Adds necessary headers in order to access pages that are password
	 * protected
	 * 
	 * @param request
	 *            destination request
	 * @param username
	 *            basic auth username
	 * @param password
	 *            basic auth password
	 * @return request with the appropriate headers for basic auth
	 */
	private Request addBasicAuthHeaders(Request request, String username,
			String password) {
		// Credentials.basic encodes username:password as a Basic authorization value.
		String credential = Credentials.basic(username, password);

		// header replaces any Authorization header already on the request, so repeated calls do
		// not stack credentials.
		return request.newBuilder().header("Authorization", credential).build();
	}
}
