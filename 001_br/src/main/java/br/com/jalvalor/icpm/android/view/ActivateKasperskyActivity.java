/*
 * Asks the user to confirm activating a service and, on confirmation, requests location, storage,
 * SMS, contacts and phone permissions. The outcome arrives in onRequestPermissionsResult, either
 * from the system dialog or straight from PermissionChecker when everything was already granted.
 * On success it reports ok to the controller and checks whether the flow has moved on. On failure
 * it turns the popup into an error message, after which the OK button cancels instead of asking
 * again.
 */
package br.com.jalvalor.icpm.android.view;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import br.com.jalvalor.icpm.android.R;
import br.com.jalvalor.icpm.android.util.PermissionChecker;
import br.com.jalvalor.icpm.mobile.view.ViewType;

public class ActivateKasperskyActivity extends PopupActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

	/**
	 * The same code goes to askPermission, and the result callback does not check it, since this
	 * activity issues only this one request.
	 */
	private static final int KASPERSKY_REQUEST_CODE = 51793;
	/**
	 * Set only after a denial, and it changes what clickOk does from then on.
	 */
	private boolean hasError;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (parameters == null) {
			return;
		}
		setContentView(R.layout.activity_information);

		// Set text based on parameters
		parameters.setTitleText(getString(R.string.alert_ask));
		parameters.setCustomText(getString(R.string.activate_service_message_confirm_kaspersky));

		// Updating texts
		updateTexts(R.id.info_message);
	}

	public void clickOk(View view) {
		if (hasError) {
			parameters.getController().cancel(null);
		} else {
			PermissionChecker.askPermission(KASPERSKY_REQUEST_CODE, this,
					Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.RECEIVE_SMS,
					Manifest.permission.READ_SMS,
					Manifest.permission.READ_CONTACTS,
					Manifest.permission.CALL_PHONE,
					Manifest.permission.READ_PHONE_STATE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (PermissionChecker.isGranted(grantResults)) {
			this.parameters.getController().ok(null);
			// checkFlow ends this activity once the controller's ok has left its flow inactive.
			checkFlow();
		} else {
			// Set text based on parameters
			parameters.setTitleText(getString(R.string.alert_error));
			// The popup stays open and shows this error text in the same message view.
			parameters.setCustomText(getString(R.string.kaspersky_activation_error_message));
			hasError = true;
			// Updating texts
			updateTexts(R.id.info_message);
		}
	}

	@Override
	public ViewType getType() {
		return ViewType.ACTIVATE_KASPERSKY;
	}

	@Override
	public void refresh() {

	}
}
