/*
 * Displays the details of one certificate record passed as the parameter object: name, issuer,
 * subject, hardware type, algorithm and strength, serial, expiry date and a status label. Before
 * filling the screen, refresh marks the record as expired when its notAfter date has passed, so
 * the status switch sees that change. The only button returns through the controller's hardBack.
 */
package br.com.jalvalor.icpm.android.view;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import br.com.jalvalor.icpm.android.R;
import br.com.jalvalor.icpm.mobile.model.KeyRecord;
import br.com.jalvalor.icpm.mobile.model.KeyStatus;
import br.com.jalvalor.icpm.mobile.view.ViewType;

import esec.util.SafeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ViewCertificateActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_certificate);
		if (parameters != null) {
			parameters.setTitleText(getString(R.string.view_certificate_title));
			refresh();
		}
	}

	@Override
	public void refresh() {
		// The parameter object must be a KeyRecord; checkNotAfter changes the status on this
		// record object itself, not on a copy.
		KeyRecord paramObj = (KeyRecord)parameters.getParameterObject();
		checkNotAfter(paramObj);
		String certName = paramObj.toUserString();		
		
		TextView certNameTv = (TextView) findViewById(R.id.view_certificate_message);
		certNameTv.setText(certName);
		
		TextView tv = (TextView) findViewById(R.id.certificate_issuer);
		tv.setText(SafeUtils.or(paramObj.getIssuerCn(), ""));
		tv = (TextView) findViewById(R.id.certificate_subject);
		tv.setText(SafeUtils.or(paramObj.getSubjectCn(), ""));
		tv = (TextView) findViewById(R.id.certificate_type);
		tv.setText(paramObj.getHardwareType().name());
		// A strength of zero leaves the algorithm field as the layout set it; otherwise an
		// algorithm "RSA" with strength 2048 shows "RSA 2048".
		if (paramObj.getStrength() != 0) {
			tv = (TextView) findViewById(R.id.certificate_algorithm);
			tv.setText(paramObj.getAlgorithm() + " " + paramObj.getStrength());
		}
		tv = (TextView) findViewById(R.id.certificate_serial);
		tv.setText(SafeUtils.or(paramObj.getSerial(), ""));
		String validDate = "";
		// Without a notAfter date the expiry field is set to an empty string; otherwise the date
		// uses the default locale's date-time format.
		if (paramObj.getNotAfter() != null) {
			validDate = SimpleDateFormat.getDateTimeInstance().format(paramObj.getNotAfter());
		}
		tv = (TextView) findViewById(R.id.certificate_not_after);
		tv.setText(validDate);
		
		TextView infoCertificateStatusTv = (TextView) findViewById(R.id.view_certificate_message_info);
		
		KeyStatus keyStatus = paramObj.getStatus();		
		TextView certStatus = (TextView) findViewById(R.id.certificate_status);
		// Cases match KeyStatus ordinals. Ordinals 0 to 3 show the pending text in red on both the
		// status and the info line, and 4 and 5 show valid in the default color. Ordinal 6 shows
		// revoked along with an info line, 7 and 8 show only a red status label, and any other
		// ordinal leaves the status text untouched.
		switch (keyStatus.ordinal) {
		case 0:
		case 1:
		case 2:
		case 3:
			infoCertificateStatusTv.setTextColor(Color.RED);
			infoCertificateStatusTv.setText(R.string.view_certificate_status_pending);
			infoCertificateStatusTv.setVisibility(View.VISIBLE);
			certStatus.setTextColor(Color.RED);
			certStatus.setText(R.string.view_certificate_status_pending);
			break;
		case 4:
		case 5:
			certStatus.setText(R.string.view_certificate_status_valid);
			break;
		case 6:
			infoCertificateStatusTv.setTextColor(Color.RED);
			infoCertificateStatusTv.setText(R.string.view_certificate_info_revoked);
			infoCertificateStatusTv.setVisibility(View.VISIBLE);
			certStatus.setTextColor(Color.RED);
			certStatus.setText(R.string.view_certificate_status_revoked);
			break;
		case 7:
			certStatus.setTextColor(Color.RED);
			certStatus.setText(R.string.view_certificate_status_expired);
			break;
		case 8:
			certStatus.setTextColor(Color.RED);
			certStatus.setText(R.string.view_certificate_status_pending_import);
			break;
		default:
			break;
		}
	}
	
	private void checkNotAfter(KeyRecord paramObj) {
		// Compares against the device clock at call time; a notAfter exactly equal to now does not
		// count as expired because after is strict.
		Date today = new Date();
		if (paramObj.getNotAfter() != null) {
			//if today is after notAfter
			if (today.after(paramObj.getNotAfter())) {
				paramObj.setStatus(KeyStatus.CERTIFICATE_EXPIRED);
			}
		}
	}
	
	public void clickOk(View v) {
		parameters.getController().hardBack();
	}

	@Override
	public ViewType getType() {
		return ViewType.VIEW_CERTIFICATE;
	}
}
