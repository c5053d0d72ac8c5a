/*
 * Turns abstract view requests from the flow layer into Android activity starts and keeps a
 * reference to the activity currently in front. pushView posts its work to the main thread, which
 * maps the ViewType to an Intent and tags it with a timestamp token and the id of the top flow
 * context. It then publishes the parameters through CDI under that token, starts the Intent from
 * the current activity and tells that activity it went to the background. refresh and popView act
 * on the current activity only if it is a BaseActivity. inject registers a listener that asks the
 * current activity to check its flow whenever a context ends, and destroy removes it and pops the
 * current view.
 */
package br.com.jalvalor.icpm.android.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import br.com.jalvalor.icpm.android.view.qr.CertillionIntentIntegrator;
import br.com.jalvalor.icpm.mobile.cdi.CDI;
import br.com.jalvalor.icpm.mobile.cdi.ContextChangeListener;
import br.com.jalvalor.icpm.mobile.cdi.Destroyable;
import br.com.jalvalor.icpm.mobile.cdi.IBean;
import br.com.jalvalor.icpm.mobile.cdi.IContext;
import br.com.jalvalor.icpm.mobile.log.Log;
import br.com.jalvalor.icpm.mobile.platform.ViewFactory;
import br.com.jalvalor.icpm.mobile.view.IcpmView;
import br.com.jalvalor.icpm.mobile.view.ViewAnimation;
import br.com.jalvalor.icpm.mobile.view.ViewParameters;
import br.com.jalvalor.icpm.mobile.view.ViewType;

import esec.util.ResourceBundle;
import esec.util.SafeUtils;

/**
 * Classe resposavel por mostrar efetivamente as Views. Utiliza o metodo startActivity.
 *
 */
public class ViewFactoryAndroid implements ViewFactory, Destroyable, IBean {
	/**
	 * Single shared instance, created on the first call to getInstance; the synchronized method
	 * keeps two threads from creating two.
	 */
	private static ViewFactoryAndroid instance;

	public static synchronized ViewFactoryAndroid getInstance() {
		if (instance == null) {
			instance = new ViewFactoryAndroid();
		}
		return instance;
	}
	
	/**
	 * Set through setCurrentView. It is the Context for Intents built in getIntent and the
	 * activity that starts the next one, so a push task that runs while it is null throws a
	 * NullPointerException.
	 */
	private Activity currentView;
	/**
	 * Bound to the main looper so pushView's body runs on the UI thread, whatever thread calls it.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	
	//Listener que verifica o fluxo da view corrente quando um contexto e encerrado.
	private ContextChangeListener endFlowListener = new ContextChangeListener() {
		
		@Override
		public void onContextStarted(IContext newContext) {
		}
		
		@Override
		public void onContextEnded(IContext oldContext) {
			// Checked first because synchronizing on a null reference throws; the lock here is the
			// activity object, not this factory.
			if (currentView == null) {
				return;
			}
			synchronized (currentView) {
				if (currentView != null && currentView instanceof BaseActivity) {
					((BaseActivity) currentView).checkFlow();
				}
			}
		}
	};
	
	@Override
	public void inject() {
		// Registration is undone in destroy.
		CDI.addContextChangeListener(endFlowListener);
	}

	@Override
	public boolean hasView(ViewType view) {
		boolean ret = true;
		try {
			// getIntent throws for unmapped types, so any exception counts as no view.
			ret = getIntent(view) != null;
		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}

	@Override
	public synchronized void popView() {
		if (currentView == null) {
			Log.warn(this,"Tried to pop view, but it's null");
			return;
		}
		
		if (!(currentView instanceof BaseActivity)) {
			Log.warn(this,"Cannot pop view, it's not the base type");
			return;
		}
		
		BaseActivity currentActivity = (BaseActivity)currentView;
		Log.trace(this,currentActivity.getClass().getSimpleName() + " being poped");
		// The activity's end() does the closing; currentView is not cleared here.
		currentActivity.end();
	}

	@Override
	public synchronized void refresh(ViewType type, ViewParameters params) {
		if (currentView == null) {
			Log.warn(this,"Tried to refresh view, but it's null");
			return;
		}
		
		if (!(currentView instanceof BaseActivity)) {
			Log.warn(this,"Cannot refresh view, it's not the base type");
			return;
		}
		
		BaseActivity currentActivity = (BaseActivity)currentView;
		// Refresh is applied only when the requested type equals the current activity's type; a
		// mismatch is logged and ignored.
		if (currentActivity.getType() != type) {
			Log.warn(this,"The actual view is different of the one you're trying to refresh");
			return;
		}
		Log.trace(this,type.name + " being refreshed");
		currentActivity.refresh(params);
	}

	@Override
	public synchronized void pushView(final ViewType viewType, final ViewParameters params, ViewAnimation anim) {
		// Checked on the caller's thread, before anything is posted.
		SafeUtils.checkNotNull(viewType);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Log.trace(this, String.format("%s being pushed, %s going to background", viewType, currentView.getClass().getSimpleName()));
				// The same timestamp goes into the Intent extra and is the key under which params
				// are outjected, so both carry one value.
				long authorizationToken = System.currentTimeMillis();
				// The flow id comes from the top of the flow context stack at the time the task
				// runs, not when pushView was called.
				IContext actualFlow = CDI.getActualContexts().getFlowContextStack().peek();
				Intent it = getIntent(viewType);
				it.putExtra("authorizationToken", authorizationToken);
				it.putExtra("flowId", actualFlow.getContextId());
				CDI.outject(ViewParameters.class, params, authorizationToken);
				// Read inside the task, so it is the activity current when the task runs.
				Activity oldView = ViewFactoryAndroid.this.currentView;
				oldView.startActivity(it);
				// The old activity is moved to the background only after the new one has been
				// started.
				if (oldView instanceof BaseActivity) {
					((BaseActivity) oldView).toBackground();
				}
			}
		});
	}

	public synchronized void setCurrentView(Activity currentView) {
		this.currentView = currentView;
	}

	@Override
	public IcpmView getCurrentView() {
		// Activities not derived from BaseActivity are reported as no view, which
		// getCurrentViewType turns into NONE.
		return currentView instanceof BaseActivity ? (BaseActivity)currentView : null;
	}

	@Override
	public ViewType getCurrentViewType() {
		IcpmView currentView = getCurrentView();
		return currentView != null ? currentView.getType() : ViewType.NONE;
	}

	private Intent getIntent(ViewType view) {
		Intent it;
		// Cases are ViewType ordinals. Ordinals without a case, such as 0, 8, 11, 21, 26 and 29,
		// throw below.
		switch (view.ordinal) {
			case ViewType.READ_LICENSE_ORDINAL:
				it = new Intent(currentView, ReadLicenseActivity.class);
				break;
			case ViewType.ENTER_ALIAS_ORDINAL:
				it = new Intent(currentView, EnterAliasActivity.class);
				break;
			case ViewType.ENTER_PHONE_ORDINAL:
				it = new Intent(currentView, EnterPhoneActivity.class);
				break;
			case ViewType.ENTER_TOKEN_ORDINAL:
				it  = new Intent(currentView, EnterTokenActivity.class);
				break;
			case ViewType.HOME_SCREEN_ORDINAL:
				// CLEAR_TOP returns to an existing HomeActivity in the task and closes the
				// activities above it, instead of stacking a new home screen on top.
				it = new Intent(currentView, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				break;
			case ViewType.ABOUT_ORDINAL:
				it = new Intent(currentView, AboutActivity.class);
				break;
			case ViewType.NEW_CERTIFICATE_ORDINAL:
				// Opens the URL stored under new_certificate.url with ACTION_VIEW, so the app the
				// system picks for that URI handles it, not an activity of this package.
				it = new Intent(Intent.ACTION_VIEW,
						Uri.parse(ResourceBundle.get("new_certificate.url")));
				break;
			case ViewType.VIEW_CERTIFICATE_ORDINAL:
				it = new Intent(currentView, ViewCertificateActivity.class);
				break;
			case ViewType.LIST_CERTIFICATE_ORDINAL:
				it = new Intent(currentView, ListCertificatesActivity.class);
				break;
			case ViewType.GENERATE_KEYS_ORDINAL:
				it = new Intent(currentView, GenerateActivity.class);
				break;
			case ViewType.ENTER_PIN_ORDINAL:
				it = new Intent(currentView, EnterPinActivity.class);
				break;
			case ViewType.CHOOSE_PASSWORD_ORDINAL:
				it = new Intent(currentView, ChoosePasswordActivity.class);
				break;
			case ViewType.CERTIFICATE_ISSUED_ORDINAL:
				it = new Intent(currentView, CertificateIssuedActivity.class);
				break;
			case ViewType.DOCUMENT_VIEWER_ORDINAL:
				it = new Intent(currentView, DocumentActivity.class);
				break;
			case ViewType.WAITING_SCREEN_ORDINAL:
				it = new Intent(currentView, WaitingActivity.class);				
				break;
			case ViewType.QUESTION_SCREEN_ORDINAL:
				it = new Intent(currentView, QuestionActivity.class);
				break;
			case ViewType.INFORMATION_SCREEN_ORDINAL:
				it = new Intent(currentView, InformationActivity.class);				
				break;
			case ViewType.ENTER_PASSWORD_ORDINAL:
				it = new Intent(currentView, EnterPasswordActivity.class);
				break;
			case ViewType.SYSTEM_CONFIG_ORDINAL:
				// Opens the system Wi-Fi settings screen through its action string.
				it = new Intent("android.settings.WIFI_SETTINGS");
				break;
			case ViewType.CONFIGURATION_ORDINAL:
				it = new Intent(currentView, ConfigurationActivity.class);
				break;
			case ViewType.RENEW_CERTIFICATE_ORDINAL:
				it = new Intent(currentView, RenewalActivity.class);
				break;
			case ViewType.NO_CONNECTION_ORDINAL:
				it = new Intent(currentView, NoConnectionActivity.class);
				break;
			case ViewType.LOADING_ORDINAL:
				it = new Intent(currentView, LoadingActivity.class);
				break;
			case ViewType.AUTHORIZE_COMPUTER_ORDINAL:
				it = new Intent(currentView, AuthorizeComputerActivity.class);
				break;
			case ViewType.IMPORT_CERTIFICATE_FROM_DESKTOP_ORDINAL:
				it = new Intent(currentView, ImportCertificateFromDesktopActivity.class);
				break;
			case ViewType.ENTER_IMPORT_P12_CODE_ORDINAL:
				// Built by CertillionIntentIntegrator.initiateScan rather than naming an activity
				// class of this package.
				it = CertillionIntentIntegrator.initiateScan(currentView, true);
				break;
			case ViewType.BATCH_SIGNATURE_ORDINAL:
				it = new Intent(currentView, BatchActivity.class);
				break;
			case ViewType.OFFLINE_SIGNATURE_ORDINAL:
				it = new Intent(currentView, OfflineSignatureActivity.class);
				break;
			case ViewType.ACTIVATE_KASPERSKY_ORDINAL:
				it = new Intent(currentView, ActivateKasperskyActivity.class);
				break;
			default:
				throw new IllegalStateException("ViewType not implemented: " + view);
		}
		
		return it;
	}        

	@Override
	public void destroy() {
		// The listener is removed first; popView then ends the current activity if it is a
		// BaseActivity.
		CDI.removeContextChangeListener(endFlowListener);
		popView();
	}
}
