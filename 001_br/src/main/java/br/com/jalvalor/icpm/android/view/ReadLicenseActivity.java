/*
 * Shows the license screen, whose OK and Cancel buttons forward to the controller taken from the
 * view parameters, and adds a Sync menu entry for changing the stored server address. Picking any
 * menu item opens a dialog with an editable URL. Confirming it writes the text into the
 * ServerRecord with id 1 and reports the outcome in a toast. The services the dialog uses are
 * injected lazily when the options menu is first built.
 */
package br.com.jalvalor.icpm.android.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import br.com.jalvalor.icpm.android.R;
import br.com.jalvalor.icpm.mobile.cdi.CDI;
import br.com.jalvalor.icpm.mobile.interfaces.ConfigService;
import br.com.jalvalor.icpm.mobile.interfaces.RecordManager;
import br.com.jalvalor.icpm.mobile.listeners.Controller;
import br.com.jalvalor.icpm.mobile.model.ServerRecord;
import br.com.jalvalor.icpm.mobile.view.ViewType;

public class ReadLicenseActivity extends BaseActivity {
	ConfigService cs;
	RecordManager rm;
	EditText field;
	private DialogInterface.OnClickListener saveServerUrl = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			try {
				String newUrl = field.getText().toString();
				// Any exception from the lookup, the update or the save, including a null record
				// reaching setHttpUri, ends in the FAILED toast rather than propagating.
				ServerRecord mcc = rm.find(ServerRecord.class, (long)1);
				mcc.setHttpUri(newUrl);
				rm.save(mcc);
				Toast.makeText(ReadLicenseActivity.this, "SUCCESS", Toast.LENGTH_SHORT).show();
			} catch(Exception e) {
				e.printStackTrace();
				Toast.makeText(ReadLicenseActivity.this, "FAILED", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read_license);
		if (parameters != null) {
			parameters.setTitleText(getString(R.string.read_license_title));
			refresh();
		}
		
	}

	/**
	 * Cached by refresh; clickOk and clickCancel use it, so they depend on onCreate having had
	 * non-null parameters.
	 */
	private Controller controller;
	@Override
	public void refresh() {
		updateTexts(null);
		controller = parameters.getController();
	}
	
	public void clickOk(View v) {
		controller.ok(null);
	}
	
	public void clickCancel(View v) {
		controller.cancel(null);
	}

	@Override
	public ViewType getType() {
		return ViewType.READ_LICENSE;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add("Sync");
		// Injected once, on the first menu build; the dialog listener relies on rm being set by
		// then.
		if (cs == null) {
			cs = CDI.inject(ConfigService.class);
			rm = CDI.inject(RecordManager.class);
		}
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		// A new EditText is made on every selection and stored in field, so the listener reads the
		// one in the dialog just shown.
		field = new EditText(this);
		field.setText("http://192.168.1.42:8080");
		new AlertDialog.Builder(this)
	    .setTitle("Sync")
	    .setMessage("Enter the server URL:")
	    .setView(field)
	    .setPositiveButton("OK", saveServerUrl).show();
		return true;
	}
}
