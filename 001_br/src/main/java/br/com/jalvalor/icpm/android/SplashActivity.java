/*
 * Entry screen that decides whether to load the application. onCreate finishes at once when the
 * app was closed less than a second ago; otherwise it sets the orientation. Each onResume that is
 * not finishing either asks for external storage permission, when the properties file exists, or
 * loads directly. Loading runs load() and initViews() on a separate thread. A restart or a denied
 * permission finishes the activity, and back presses are ignored.
 */
package br.com.jalvalor.icpm.android;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.jalvalor.icpm.PlatformConstants;
import br.com.jalvalor.icpm.android.util.PermissionChecker;
import br.com.jalvalor.icpm.android.view.BaseActivity;
import br.com.jalvalor.icpm.android.view.ViewFactoryAndroid;
import br.com.jalvalor.icpm.mobile.cdi.CDI;

import java.io.File;

public class SplashActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

	private TextView kasperMessage;
	private ImageView kasperProtection;

	/**
	 * Passed to PermissionChecker; onRequestPermissionsResult does not compare it.
	 */
	private static final int READ_CONFIG_REQUEST_CODE = 49393;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash);

		// Detecting and stopping unwanted execution
		long now = System.currentTimeMillis();
		SharedPreferences preferences = getApplicationContext().getSharedPreferences("ICPM", 0);
		long closedAt = preferences.getLong("closedAt", 0);
		// Example: end() wrote closedAt 10000 and this runs at 10400, so 400 < 1000 and the
		// activity finishes. closedAt is reset to 0, so the next start, now minus 0, passes.
		if (now - closedAt < 1000) {
			System.out.println("Terminating unwanted execution caused by Android bug.");
			preferences.edit().putLong("closedAt", 0).commit();
			finish();
			return;
		}

		CDI.setEnding(false);

		adjustOrientation();

		kasperProtection = (ImageView) findViewById(R.id.splash_kaspersky);
		kasperMessage = (TextView) findViewById(R.id.splash_security);

		boolean isKasperskyActive = false;
		if (isKasperskyActive) {
			kasperProtection.setVisibility(View.VISIBLE);
			kasperMessage.setVisibility(View.VISIBLE);
		}

		System.out.println("Splash created");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("Splash destroyed");
	}

	private void adjustOrientation() {
		BaseActivity.portraitMode = getResources().getBoolean(R.bool.portrait_mode);
		int screenOrientation = (BaseActivity.portraitMode) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

		// A new orientation is requested only when it differs from the one already requested.
		if (getRequestedOrientation() != screenOrientation) {
			setRequestedOrientation(screenOrientation);
			System.out.println("Changing Orientation");
		} else {
			System.out.println("Orientation is right");
		}
	}

	@Override
	public void onBackPressed() {
		// Do nothing.
	}

	@Override
	protected void onResume() {
		super.onResume();

		ViewFactoryAndroid.getInstance().setCurrentView(this);

		// Skips loading once the activity is finishing, though the current view was already set
		// above.
		if (isFinishing()) {
			System.out.println("Splash is finishing, not resuming.");
		} else {

			File propertiesFile = new File(PlatformConstants.PROPERTIES_FILE);
			if (propertiesFile.exists()) {
				PermissionChecker.askPermission(READ_CONFIG_REQUEST_CODE, this,
						android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
			} else {
				loadInBackground();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// 0 is PackageManager.PERMISSION_GRANTED. An empty result or a denial finishes the splash
		// without loading.
		if (grantResults.length > 0 && grantResults[0] == 0) {
			loadInBackground();
		} else {
			finish();
		}
	}

	private void loadInBackground() {
		// Loading runs off the main thread. initViews depends on the services that load() injects,
		// so the two calls must stay in this order.
		new Thread("loadAppThread") {
			@Override
			public void run() {
				IcpmApplicationAndroid application = IcpmApplicationAndroid.getInstance();
				application.load();
				application.initViews();
			}
		}.start();
	}

	@Override
	protected void onRestart() {
		// Returning to a stopped splash finishes it instead of loading again.
		super.onRestart();
		finish();
	}

}
