/*
 * Offline signing screen with two layouts. If the parameter object is a Map holding a byte[] under
 * "signature" and a String under "certificate", the result layout shows both, with the signature
 * in hex. A long press on the signature copies it to the clipboard. Otherwise the input layout
 * collects a string, and OK sends it to the controller. On the result layout, OK sends ok(null)
 * and back calls hardBack.
 */
package br.com.jalvalor.icpm.android.view;

import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import br.com.jalvalor.icpm.android.R;
import br.com.jalvalor.icpm.mobile.view.ViewType;

import esec.util.encoders.Hex;

import java.util.Map;

public class OfflineSignatureActivity extends PopupActivity {
	
	/* Fields */
	private EditText stringToSignEdit;
	private byte[] signature;
	private String certificate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is chosen once here; the click handlers below belong to whichever layout was
		// set.
		if (this.checkIfHaveResult()) {
			this.showResult();
		} else {
			this.setContentView(R.layout.activity_offline_signature);
			this.stringToSignEdit = (EditText)this.findViewById(R.id.offline_signature_enter_string);
		}
	}
	
	public void clickOk(View parent) {
		// stringToSignEdit is assigned only for the input layout, whose OK button calls this
		// handler.
		String stringToSign = this.stringToSignEdit.getText().toString();
		if (this.parameters != null){
			this.parameters.getController().ok(stringToSign);
		}
	}
	
	public void clickOkFinish(View v) {
	    if (this.parameters != null) {
	    	this.parameters.getController().ok(null);
	    }
	}
	
	public void clickBack(View parent) {
	    if (this.parameters != null) {
	    	this.parameters.getController().hardBack();
	    }
	}

	@Override
	public ViewType getType() {
		return ViewType.OFFLINE_SIGNATURE;
	}
	
	@Override
	public void refresh() {
		// Do nothing
	}
	
	@SuppressWarnings("unchecked")
	private boolean checkIfHaveResult() {
		Object paramObj = this.parameters.getParameterObject();
		if (paramObj instanceof Map<?, ?>) {
			Map<String, Object> valuesToShow = (Map<String, Object>)this.parameters.getParameterObject();
			// Values are cast as they are read, so a value of another type under either key throws
			// ClassCastException.
			this.signature = (byte[])((byte[])valuesToShow.get("signature"));
			this.certificate = (String)valuesToShow.get("certificate");
			// Both values are required; if either is missing, the input layout is shown instead.
			return (this.signature != null && this.certificate != null);
		}
		return false;
	}

	private void showResult() {
		this.setContentView(R.layout.activity_offline_signature_result);
		final EditText certificateText = (EditText)this.findViewById(R.id.offline_signature_result_certificate);
		final EditText signatureText = (EditText)this.findViewById(R.id.offline_signature_result_signature);
		
		if (certificateText != null) {
			certificateText.setText(this.certificate.toString());
		}

		if (signatureText != null) {
			// Each signature byte becomes two hex characters; for example, a 256-byte signature
			// shows as 512 characters.
			signatureText.setText(new String(Hex.encode(this.signature)));
			// Makes the field read-only
			signatureText.setKeyListener(null);
			// Add a handler for long clicks
			signatureText.setOnLongClickListener(new View.OnLongClickListener() {
				@SuppressWarnings("deprecation")
				@Override
				public boolean onLongClick(View v) {					
					// Uses the older android.text ClipboardManager, which accepts plain text
					// through setText.
					ClipboardManager clipboard = (ClipboardManager) OfflineSignatureActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(signatureText.getText().toString());
					
					String copyString = getResources().getString(R.string.offline_signature_copy);
					Toast.makeText(OfflineSignatureActivity.this, copyString, Toast.LENGTH_LONG).show();
					
					// Returning true consumes the long press, so no other long-click handling
					// runs.
					return true;
				}
			});
		}
	}
	
}
