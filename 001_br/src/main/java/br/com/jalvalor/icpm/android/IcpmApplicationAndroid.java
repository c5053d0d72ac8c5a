/*
 * Acts as the Android Application object and as the application-level CDI context, wiring platform
 * implementations and shared services and tracking app-wide state. load() runs once per lifecycle.
 * It sets the language, registers the Android implementations, starts this context, publishes
 * platform info, loads the shared helper and the antivirus SDK, then injects the flow manager,
 * message service, communicator and config service used throughout this class. initViews() starts
 * the menu flow and installs a listener, so that initServices() runs when a home screen context
 * starts, enabling polling and push registration. A count of visible activities drives starting
 * and stopping the Jalvibex service and polling, and end() resets state and records a close time
 * that SplashActivity reads.
 */
package br.com.jalvalor.icpm.android;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import br.com.jalvalor.icpm.android.jalvibex.JalvibexAction;
import br.com.jalvalor.icpm.android.jalvibex.JalvibexService;
import br.com.jalvalor.icpm.android.certificate.PKCS12ManagerAndroid;
import br.com.jalvalor.icpm.android.communication.ConnectionFactoryAndroid;
import br.com.jalvalor.icpm.android.kaspersky.KasperskyServiceAndroid;
import br.com.jalvalor.icpm.android.log.LogFactoryAndroid;
import br.com.jalvalor.icpm.android.persistence.StoreFactoryAndroid;
import br.com.jalvalor.icpm.android.random.SeedFactoryAndroid;
import br.com.jalvalor.icpm.android.token.CryptoTokenServiceAndroid;
import br.com.jalvalor.icpm.android.view.BaseActivity;
import br.com.jalvalor.icpm.android.view.HomeActivity;
import br.com.jalvalor.icpm.android.view.ViewFactoryAndroid;
import br.com.jalvalor.icpm.messages.entities.body.basic.Platform;
import br.com.jalvalor.icpm.mobile.application.ApplicationHelper;
import br.com.jalvalor.icpm.mobile.application.IcpmConstants;
import br.com.jalvalor.icpm.mobile.cdi.CDI;
import br.com.jalvalor.icpm.mobile.cdi.ContextChangeListener;
import br.com.jalvalor.icpm.mobile.cdi.ContextType;
import br.com.jalvalor.icpm.mobile.cdi.IContext;
import br.com.jalvalor.icpm.mobile.config.ConfigOption;
import br.com.jalvalor.icpm.mobile.flow.MenuFlow;
import br.com.jalvalor.icpm.mobile.flow.ValidatePhoneNumberFlow;
import br.com.jalvalor.icpm.mobile.interfaces.Communicator;
import br.com.jalvalor.icpm.mobile.interfaces.ConfigService;
import br.com.jalvalor.icpm.mobile.interfaces.FlowManager;
import br.com.jalvalor.icpm.mobile.interfaces.MessageService;
import br.com.jalvalor.icpm.mobile.kaspersky.KasperskyService;
import br.com.jalvalor.icpm.mobile.listeners.ResultListener;
import br.com.jalvalor.icpm.mobile.log.Log;
import br.com.jalvalor.icpm.mobile.platform.ConnectionFactory;
import br.com.jalvalor.icpm.mobile.platform.CryptoTokenService;
import br.com.jalvalor.icpm.mobile.platform.IcpmApplication;
import br.com.jalvalor.icpm.mobile.platform.LogFactory;
import br.com.jalvalor.icpm.mobile.platform.SeedFactory;
import br.com.jalvalor.icpm.mobile.platform.StoreFactory;
import br.com.jalvalor.icpm.mobile.platform.ViewFactory;
import br.com.jalvalor.icpm.mobile.util.PKCS12Manager;

import esec.util.ResourceBundle;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Locale;

public class IcpmApplicationAndroid extends Application implements IContext, IcpmApplication {

	/**
	 * Set in onCreate and returned by getInstance. It stays null until the platform has created
	 * the Application, so static callers such as PlatformConstants depend on that order.
	 */
	private static IcpmApplicationAndroid instance = null;
	/**
	 * True only after a load() that finished without an exception. end() sets it back to false, so
	 * the next load() rebuilds everything.
	 */
	private boolean loaded = false;
	private boolean jalviBexLoaded = false;
	private boolean startedByPush = false;
	private MessageService messageService;
	private Communicator communicator;
	private Handler mainHandler;
	private FlowManager flowManager;
	private ConfigService configService;
	private Toast mainToast;
	private int contextId;
	private boolean isEndingFlow;
	/**
	 * Set true by initServices and false by clear(). incActivityCounter starts the Jalvibex
	 * service only while this is true.
	 */
	private boolean pollingAllowed;
	/**
	 * Number of activities currently counted as visible; isOnForeground() is true while it is
	 * above zero.
	 */
	private int activityCounter;

	/**
	 * Registered in initViews. It runs initServices each time a HomeActivity context starts, and
	 * ignores every other context.
	 */
	private ContextChangeListener homeScreenListener = new ContextChangeListener() {

		@Override
		public void onContextStarted(IContext newContext) {
			if (newContext instanceof HomeActivity) {

				initServices();

			}
		}

		@Override
		public void onContextEnded(IContext oldContext) {}
	};

	/**
	 * Resets the push, polling and counter state. It is called at the end of load() and in end(),
	 * so a push flag set before load() completes is lost.
	 */
	private void clear() {
		startedByPush = false;
		pollingAllowed = false;
		activityCounter = 0;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// The handler targets the main looper, so toasts can be requested from background threads
		// such as the load thread and AsyncTask workers.
		mainHandler = new Handler(Looper.getMainLooper());
		mainToast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
		CDI.setEnding(false);
	}

	public static IcpmApplicationAndroid getInstance() {
		return instance;
	}

	@Override
	public synchronized void load() {
		try {
			if (loaded)
				return;

			loadUserLanguage();

			registerOnCdi();
			start();
			outjectPlatformInfo();

			ApplicationHelper.load(this);
			loadKasperskySdk();

			flowManager = CDI.inject(FlowManager.class);
			messageService = CDI.inject(MessageService.class);
			communicator = CDI.inject(Communicator.class);
			configService = CDI.inject(ConfigService.class);
			// loaded is set only after every step succeeded. On an exception it stays false, and a
			// later call starts again from the first step.
			loaded = true;
			clear();
		} catch (Exception e) {
			// Failures are printed and reported with a long toast on the main thread. The
			// exception is not rethrown, so callers see a failure only through isLoaded().
			e.printStackTrace();
			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(getApplicationContext(), "Problem load application Certillion",
							Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	public boolean isLoaded() {
		return loaded;
	}

	private void loadUserLanguage() throws Exception {
		// The locale's language code is compared exactly as returned. A code that is not in
		// VALID_LANGUAGES falls back to DEFAULT_LANGUAGE.
		String userLang = Locale.getDefault().getLanguage();

		if (Arrays.asList(IcpmConstants.VALID_LANGUAGES).contains(userLang)) {
			ResourceBundle.init(userLang);
		} else {
			ResourceBundle.init(IcpmConstants.DEFAULT_LANGUAGE);
		}
	}

	/**
	 * Binds each platform interface to its Android implementation. This must come before start()
	 * and ApplicationHelper.load, which follow it in load().
	 */
	private void registerOnCdi() {
		CDI.register(ConnectionFactory.class, ConnectionFactoryAndroid.class);
		CDI.register(StoreFactory.class, StoreFactoryAndroid.class);
		CDI.register(SeedFactory.class, SeedFactoryAndroid.class);
		CDI.register(LogFactory.class, LogFactoryAndroid.class);
		CDI.register(PKCS12Manager.class, PKCS12ManagerAndroid.class);
		CDI.register(KasperskyService.class, KasperskyServiceAndroid.class);
		CDI.register(CryptoTokenService.class, CryptoTokenServiceAndroid.class);
		ApplicationHelper.registerOnCdi();
	}

	private void outjectPlatformInfo() {
		// Devices with telephony publish one Platform value. Devices without it publish another,
		// and also set the stored SMS tries to 0 and turn SMS confirmation off.
		if (getPackageManager().hasSystemFeature("android.hardware.telephony")) {
			BaseActivity.hasTelephony = true;
			CDI.outject(Platform.class, new Platform(1));
		} else {
			BaseActivity.hasTelephony = false;
			CDI.outject(Platform.class, new Platform(7));
			ConfigService cs = CDI.inject(ConfigService.class);
			cs.set(ConfigOption.SMS_TRIES, 0 + "");
			cs.set(ConfigOption.CONFIRM_SMS, "false");
		}

		// join object view with context
		ViewFactoryAndroid viewFactory = ViewFactoryAndroid.getInstance();
		// This object and the view factory are published first, so that viewFactory.inject() can
		// resolve them from CDI.
		CDI.outject(IcpmApplication.class, this);
		CDI.outject(ViewFactory.class, viewFactory);

		// join context with object view
		viewFactory.inject();
	}

	/**
	 * The jalviBexLoaded flag makes repeated calls send only one start intent until
	 * stopJalvibexSdk clears it.
	 */
	private void loadJalvibexSdk() {
		if (!jalviBexLoaded) {

			System.out.println("Starting Jalvibex...");

			jalviBexLoaded = true;
			Intent intent = new Intent(getApplicationContext(), JalvibexService.class);
			intent.putExtra("ACTION", JalvibexAction.SHOW_NOTIFICATION);
			getApplicationContext().startService(intent);

			System.out.println("Jalvibex start-intent sent.");

		}
	}

	/**
	 * Runs without checking the flag, so both end() and decActivityCounter can call it whether or
	 * not the service was started.
	 */
	private void stopJalvibexSdk() {
		jalviBexLoaded = false;

		System.out.println("Stopping Jalvibex...");

		Intent intent = new Intent(getApplicationContext(), JalvibexService.class);
		stopService(intent);
	}

	private void loadKasperskySdk() {
		KasperskyService kasperskyService = CDI.inject(KasperskyService.class);
		kasperskyService.loadSdk();
		kasperskyService.startServices();
	}

	@Override
	public boolean wasStartedByPush() {
		return startedByPush;
	}

	@Override
	public void setStartedByPush(boolean startedByPush) {
		this.startedByPush = startedByPush;
	}

	@Override
	public ContextType getContextType() {
		return ContextType.APPLICATION;
	}

	@Override
	public int getContextId() {
		return contextId;
	}

	@Override
	public void setContextId(int id) {
		this.contextId = id;
	}

	@Override
	public void inject() {
		// Nothing special needs to be injected in IcpmApplication
	}

	@Override
	public void start() {
		CDI.startContext(this);
	}

	public boolean isEndingFlow() {
		return isEndingFlow;
	}

	@Override
	public void setFlowEnding(boolean isEndingFlow) {
		this.isEndingFlow = isEndingFlow;
	}

	@Override
	public void end() {
		loaded = false;
		stopJalvibexSdk();
		clear();
		CDI.endContext(this);
		getApplicationContext().getSharedPreferences("ICPM", 0).edit()
				.putLong("closedAt", System.currentTimeMillis()).commit();
	}

	/**
	 * Needs the flowManager set by load(); SplashActivity calls it right after load() on the same
	 * thread. The listener is added before the menu flow starts, so a home screen context started
	 * during that flow is seen.
	 */
	public void initViews() {

		CDI.addContextChangeListener(homeScreenListener);
		flowManager.startFlow(MenuFlow.class, null);
		if (!IcpmConstants.ENVIRONMENT.equals("prod")) {
			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(getApplicationContext(), "environment = " + IcpmConstants.ENVIRONMENT,
							Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	/**
	 * Message service init comes before processNext, and both use the flow manager injected by
	 * load().
	 */
	private synchronized void initServices() {
		pollingAllowed = true;
		messageService.init(flowManager);
		GCMIntentService.registerOnPush(getApplicationContext());
		messageService.processNext(false);
	}

	/**
	 * Handles polling failures by checking connectivity, which toasts the error message if the
	 * device looks offline. When the message contains both "411" and "MCC", for example "MCC
	 * returned 411", polling stops and the phone number validation flow starts. A null message
	 * matches neither.
	 */
	ResultListener pollingListener = new ResultListener() {

		@Override
		public void onFailed(Exception e) {

			isOnline(e.getMessage());

			boolean isBadAuthentication = e.getMessage() != null && e.getMessage().contains("411");
			boolean isMCC = e.getMessage() != null && e.getMessage().contains("MCC");

			if (isBadAuthentication && isMCC) {
				communicator.stopPolling();
				flowManager.startFlow(ValidatePhoneNumberFlow.class, null, true);

			}

		}

		@Override
		public void onFinished(Object returnValue) {}
	};

	@Override
	public void startPolling() {
		communicator.startPolling(messageService, pollingListener);
	}

	public boolean isOnForeground() {
		return activityCounter > 0;
	}

	/**
	 * Example: going from 0 to 1 with polling allowed starts the Jalvibex service, while later
	 * increments such as 1 to 2 only count.
	 */
	public synchronized void incActivityCounter() {
		if (activityCounter == 0 && pollingAllowed) {
			loadJalvibexSdk();
		}
		activityCounter++;
	}

	/**
	 * When the count goes from 1 to 0, polling and the Jalvibex service both stop. Each decrement
	 * must pair with an increment, because an extra one leaves the count negative and
	 * isOnForeground false.
	 */
	public synchronized void decActivityCounter() {
		activityCounter--;
		if (activityCounter == 0) {
			communicator.stopPolling();
			stopJalvibexSdk();
		}
	}

	/**
	 * Shows nothing while no activity is counted. On the main thread one shared Toast is reused:
	 * if it is already showing, the new text is dropped unless force is true, in which case text
	 * and duration replace the current ones.
	 */
	public void showToast(final String message, final int duration, final boolean force) {
		if (!isOnForeground()) {
			Log.warn(this, "Not showing toast because app is on background, message was: " + message);
		} else {
			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					if (!mainToast.getView().isShown() || force) {
						mainToast.setText(message);
						mainToast.setDuration(duration);
						mainToast.show();
					}
				}
			});
		}
	}

	/**
	 * Probes connectivity off the main thread with a 1500 ms connect timeout. It shows message as
	 * a toast when the request throws IOException or answers with a status other than 200.
	 */
	public void isOnline(final String message) {
		AsyncTask.execute(new Runnable() {

			@Override
			public void run() {
				HttpURLConnection urlc = null;
				try {
					urlc = (HttpURLConnection) (new URL("http://www.google.com")
							.openConnection());
					urlc.setRequestProperty("User-Agent", "Test");
					urlc.setRequestProperty("Connection", "close");
					urlc.setConnectTimeout(1500);
					urlc.connect();
					if (urlc.getResponseCode() != 200) {
						showToast(message, Toast.LENGTH_SHORT, false);
					}
				} catch (IOException e) {
					Log.warn(this, "No Internet connection", e);
					showToast(message, Toast.LENGTH_SHORT, false);
				} finally {
					if (urlc != null) {
						urlc.disconnect();
					}
				}
			}
		});
	}

	@Override
	public void stopPolling() {
		communicator.stopPolling();
	}

}
