/*
 * Shows the details of an issued certificate, read from the KeyRecord in the view parameters:
 * issuer and subject names, algorithm with key strength, expiry date and serial number. Tapping OK
 * reports through the controller's cancel and then calls checkFlow.
 */
package br.com.jalvalor.icpm.android.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import br.com.jalvalor.icpm.android.R;
import br.com.jalvalor.icpm.mobile.model.KeyRecord;
import br.com.jalvalor.icpm.mobile.view.ViewType;

import java.text.SimpleDateFormat;

public class CertificateIssuedActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_certificate_issued);
		
        if (parameters != null) {
			refresh();
		}
	}

	@Override
	public void refresh() {
		updateTexts(null);
        // Assumes the parameter object is a KeyRecord; refresh is only called when parameters are
        // present.
        KeyRecord keyRecord = (KeyRecord) parameters.getParameterObject();
        
        TextView issuedMessage = (TextView) findViewById(R.id.certificate_issued_message);
        issuedMessage.setText(parameters.getCustomText());
        
        TextView issuerField = (TextView) findViewById(R.id.certificate_issuer);
        issuerField.setText(keyRecord.getIssuerCn());
        TextView subjectField = (TextView) findViewById(R.id.certificate_subject);
        subjectField.setText(keyRecord.getSubjectCn());

        TextView algoField = (TextView) findViewById(R.id.certificate_algorithm);
        // The algorithm is filled in only for a nonzero strength, e.g. "RSA 2048"; with zero the
        // field keeps its layout text.
        if(keyRecord.getStrength() != 0) {
            algoField.setText(keyRecord.getAlgorithm() + " " + keyRecord.getStrength());
        }
        
        TextView validField = (TextView) findViewById(R.id.certificate_not_after);
        // Formatted with the device's default locale date-and-time style.
        validField.setText(SimpleDateFormat.getDateTimeInstance().format(keyRecord.getNotAfter()));
        
        TextView serialField = (TextView) findViewById(R.id.certificate_serial);
        serialField.setText(keyRecord.getSerial());
	}

	public void clickOk(View v) {
		// OK reports through cancel, not ok, and then lets checkFlow decide what comes next.
		parameters.getController().cancel(null);
		checkFlow();
	}
	
	@Override
	public ViewType getType() {
		return ViewType.CERTIFICATE_ISSUED;
	}
}
