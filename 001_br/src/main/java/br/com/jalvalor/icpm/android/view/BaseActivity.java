/*
 * Common base for the app's screens, tying each activity to a CDI-managed context and to the flow
 * on top of CDI's flow stack. onCreate sets the orientation and ends the activity if its flow is
 * no longer current. start() then registers the context and injects ViewParameters using the
 * intent's authorization token, ending the view when none arrive. Subclasses lay out their screen
 * and call updateTexts. onResume re-checks the flow, refreshes screens coming back from the
 * background and expires flows past their header timeout. end() closes the CDI context before
 * finishing.
 */
package br.com.jalvalor.icpm.android.view;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import br.com.jalvalor.icpm.android.IcpmApplicationAndroid;
import br.com.jalvalor.icpm.android.R;
import br.com.jalvalor.icpm.mobile.application.IcpmConstants;
import br.com.jalvalor.icpm.mobile.cdi.CDI;
import br.com.jalvalor.icpm.mobile.cdi.ContextType;
import br.com.jalvalor.icpm.mobile.cdi.IContext;
import br.com.jalvalor.icpm.mobile.flow.Flow;
import br.com.jalvalor.icpm.mobile.view.IcpmView;
import br.com.jalvalor.icpm.mobile.view.ViewParameters;
import br.com.jalvalor.icpm.mobile.wrappers.InputMsgWrapper;
import br.com.jalvalor.icpm.mobile.wrappers.InternalErrorWrapper;
import br.com.jalvalor.icpm.mobile.wrappers.NullMsgWrapper;

import java.util.Date;

public abstract class BaseActivity extends Activity implements IcpmView, IContext {
	/**
	 * Set through setContextId and returned as this view's CDI context id.
	 */
	private int contextId;
	public static boolean portraitMode;
	/**
	 * Static and shared by every screen; checkOrientation forces portrait when this is true and
	 * landscape otherwise.
	 */
	public static boolean hasTelephony;
	protected ViewParameters parameters;
	protected IcpmApplicationAndroid application = IcpmApplicationAndroid.getInstance();
	protected Context applicationContext = application.getApplicationContext();
	/**
	 * Set by toBackground; the next onResume clears it and calls refresh() once.
	 */
	private boolean onBackground = false;
	/**
	 * Set whenever checkFlow ends the view, so the inactive-flow branch ends it at most once;
	 * onResume returns early once it is set.
	 */
	private boolean _ended = false;

	/**
	 * Maps the keyboard's send or done action to a method taking a View, looked up by name on the
	 * runtime class, for example clickOk(View).
	 */
	protected class ReflectiveEditorActionListener implements TextView.OnEditorActionListener {

		private String methodName;

		public ReflectiveEditorActionListener(String methodName) {
			this.methodName = methodName;
		}

		@Override
		public boolean onEditorAction(TextView v, int actionId,
				KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_SEND
					|| actionId == EditorInfo.IME_ACTION_DONE) {
				try {
					// getMethod finds only public methods, so the target must be public; any
					// failure is logged and not rethrown.
					BaseActivity.this.getClass().getMethod(this.methodName, View.class).invoke(BaseActivity.this, v);
				} catch (Exception e) {
					Log.e(getClass().getSimpleName(), "Could not invoke method", e);
				}
			}
			// Returning false leaves the action unconsumed, so the platform's default handling
			// still runs.
			return false;
		}

	};
	
	/**
	 * Ends the view when the flow on top of the stack is not the one that opened it. Any exception
	 * while checking also ends it, even if it has already ended.
	 */
	void checkFlow() {
		 try {
			if (!this.isMyFlowActive() && !_ended) {
				 _ended = true;
				 end();
			}
		} catch (Exception e) {
			 _ended = true;
			 end();
		}
		
	}

	private Flow getActualFlow() {
		return (Flow) CDI.getActualContexts().getFlowContextStack().peek();
	}

	/**
	 * Checks if this view relates to an active flow. If not, we should end this view
	 */
	private boolean isMyFlowActive() {
		// Compares the top flow's id with the intent's flowId extra, which reads as 0 when
		// missing; for example, top id 7 and extra 7 give true.
		return getActualFlow().getContextId() == getIntent().getIntExtra("flowId", 0);
	}

	/**
	 * Initializes defaults for all views based on parameters. Views which use this method must have
	 * a given set of id's for this method work as expected (ok button, cancel button etc)
	 * @param customTextViewId id of the custom text view
	 */
	void updateTexts(Integer customTextViewId) {
		// Without parameters there is nothing to show, so the view ends instead.
		if (this.parameters == null) {
			end();
			return;
		}

		// Title text
		View titleView = findViewById(R.id.title);
		// Each element is optional: a missing view or a null text leaves the layout's default in
		// place.
		if (titleView != null && parameters.getTitleText() != null) {
			TextView header = (TextView) titleView.findViewById(R.id.title_text);
			header.setText(parameters.getTitleText());
		}

		// Ok button
		Button okButton = (Button) findViewById(R.id.button_ok);
		if (okButton != null && parameters.getOkText() != null) {
			okButton.setText(parameters.getOkText());
		}

		// Cancel button
		Button cancelButton = (Button) findViewById(R.id.button_cancel);
		if (cancelButton != null && parameters.getCancelText() != null) {
			cancelButton.setText(parameters.getCancelText());
		}

		// Custom text (if provided and parameters have a given custom text)
		if (customTextViewId != null) {
			TextView customTextView = (TextView) findViewById(customTextViewId);
			if (customTextView != null && parameters.getCustomText() != null) {
				customTextView.setText(parameters.getCustomText());
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkOrientation(this);
		this.checkFlow();

		// Start runs on a fresh create, or on a re-create whose saved state carries the loaded
		// flag written by onSaveInstanceState.
		if (savedInstanceState == null || savedInstanceState.getBoolean("loaded", false)) {
			this.start();
		}
	}

	public static void checkOrientation(Activity activity) {
		if (BaseActivity.hasTelephony) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("loaded", true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.checkFlow();
		// checkFlow may have just ended this view, so it stops before touching the current view or
		// the flow.
		if (_ended) {
			return;
		}

		//Only refresh if window was in the background
		ViewFactoryAndroid.getInstance().setCurrentView(this);
		if (this.onBackground) {
			this.onBackground = false;
			this.refresh();
		}
		
		InputMsgWrapper wrapper = getActualFlow().getWrapper();
		
		if (!IcpmApplicationAndroid.getInstance().isEndingFlow()) {
			if (isMyFlowActive()) {
				// Null-message and internal-error wrappers are not checked for expiry.
				if (!(wrapper instanceof NullMsgWrapper) && !(wrapper instanceof InternalErrorWrapper)) {
					// The timeout is read as epoch milliseconds; for example, a value already
					// earlier than now ends the flow by expiration.
					String timeoutMilis = getActualFlow().getWrapper().getHeader().getTimeout().getValue();
					if (timeoutMilis != null ) {
						Date today = new Date();
						Date timeout = new Date(Long.parseLong(timeoutMilis));
						if (today.after(timeout)) {
							// The ending flag is set before endByExpiration, so later resumes skip
							// this check while the flow winds down.
							IcpmApplicationAndroid.getInstance().setFlowEnding(true);
							getActualFlow().endByExpiration();
						}
					}
				}
			}
		}
	}

	
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		//cancel any visible notification
		if (hasFocus) {
			// Whenever any screen gains focus, all of the app's notifications are dismissed.
			NotificationManager manager = (NotificationManager) applicationContext.getSystemService(NOTIFICATION_SERVICE);
			manager.cancelAll();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The controller handles back first; checkFlow then ends this view if that left its flow.
		this.parameters.getController().hardBack();
		checkFlow();
	}

	@Override
	public void start() {
		CDI.startContext(this);

		//Try to obtain parameters if were sent
		long authorizationToken = this.getIntent().getLongExtra("authorizationToken", 0);
		try {
			this.parameters = (ViewParameters) CDI.inject(authorizationToken, ViewParameters.class, this);
		} catch (Exception e) {
			Log.d(this.getClass().getName(), "Could not inject view parameters", e);
		}

		//If no parameters are available, get out of the flow
		if (this.parameters == null) {
			this.end();
		}
	}

	@Override
	public void refresh(ViewParameters params) {
		// The new parameters are stored and redrawn first, then outjected to CDI under the same
		// authorization token that start() used for injection.
		this.parameters = params;
		this.refresh();

		Class<ViewParameters> injectionType = ViewParameters.class;
		long authorizationToken = this.getIntent().getLongExtra("authorizationToken", 0);
		CDI.outject(injectionType, this.parameters, authorizationToken);
	}

	@Override
	public void end() {
		CDI.endContext(this);
		finish();
	}

	@Override
	public void onStart() {
		// Paired with decActivityCounter in onStop, so the application's count follows each
		// started screen.
		application.incActivityCounter();
		if (IcpmConstants.RELEASE_BUILD) {
		}
		super.onStart();
	}

	@Override
	public void onStop() {
		application.decActivityCounter();
		if (IcpmConstants.RELEASE_BUILD) {
		}
		super.onStop();
	}
	
	@Override
	public ContextType getContextType() {
		return ContextType.VIEW;
	}

	@Override
	public int getContextId() {
		return this.contextId;
	}

	@Override
	public void setContextId(int contextId) {
		this.contextId = contextId;
	}

	@Override
	public void inject() {
	}

	void toBackground() {
		this.onBackground = true;
	}
}
