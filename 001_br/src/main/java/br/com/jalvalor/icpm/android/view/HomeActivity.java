/*
 * Home screen activity for the app's main functions. Most buttons forward to a FullController,
 * taken from the view parameters, which switches to another ViewType. Every resume restarts
 * polling. A normal start shows the home layout and enables buttons for a registered user. A start
 * from a push shows a loading layout and replaces it five seconds later, but only if this activity
 * is still the current view. Non-release builds also get a menu-key flag, a visible delete button
 * and two admin menu items: one wipes every record store and kills the process, and the other
 * starts a service-activation flow.
 */
package br.com.jalvalor.icpm.android.view;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import br.com.jalvalor.icpm.PlatformConstants;
import br.com.jalvalor.icpm.android.IcpmApplicationAndroid;
import br.com.jalvalor.icpm.android.R;
import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.IcpmMessage;
import br.com.jalvalor.icpm.messages.entities.body.ActivateServiceRequestBody;
import br.com.jalvalor.icpm.messages.entities.header.ServerHeader;
import br.com.jalvalor.icpm.messages.entities.util.MessageCodec;
import br.com.jalvalor.icpm.mobile.application.IcpmConstants;
import br.com.jalvalor.icpm.mobile.cdi.CDI;
import br.com.jalvalor.icpm.mobile.config.ConfigOption;
import br.com.jalvalor.icpm.mobile.file.DeviceAliasHelper;
import br.com.jalvalor.icpm.mobile.interfaces.ConfigService;
import br.com.jalvalor.icpm.mobile.interfaces.FlowManager;
import br.com.jalvalor.icpm.mobile.interfaces.RecordManager;
import br.com.jalvalor.icpm.mobile.listeners.FullController;
import br.com.jalvalor.icpm.mobile.log.Log;
import br.com.jalvalor.icpm.mobile.model.ConfigRecord;
import br.com.jalvalor.icpm.mobile.model.InputMsgRecord;
import br.com.jalvalor.icpm.mobile.model.KeyRecord;
import br.com.jalvalor.icpm.mobile.model.ServerRecord;
import br.com.jalvalor.icpm.mobile.model.TemplateRecord;
import br.com.jalvalor.icpm.mobile.view.IcpmView;
import br.com.jalvalor.icpm.mobile.view.ViewType;

public class HomeActivity extends BaseActivity {

	private FullController controller;
	private IcpmApplicationAndroid app;
	private RecordManager recordManager;
	private ConfigService configService;

	@Override
	public void inject() {
		super.inject();
		
		// Both are injected here because refreshActivityElements, isUserRegistered and the delete
		// listener read them later, including from onResume.
		this.recordManager = CDI.inject(RecordManager.class);
		this.configService = CDI.inject(ConfigService.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.activity_home);
		this.app = (IcpmApplicationAndroid)IcpmApplicationAndroid.getInstance();
		// Guarded because refresh finishes the activity when parameters are null, and onCreate
		// should not close itself for that reason.
		if (this.parameters != null) {
			this.refresh();
		}
		if (!IcpmConstants.RELEASE_BUILD) {
			try {
				// The flag is looked up by reflection, so a platform without this field only
				// prints the exception and the menu key is simply not requested.
				getWindow().addFlags(WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY").getInt(null));
			} catch (Exception e) {
				System.err.println(e);
			}
		}
	}
	
	@Override
	protected void onRestart() {
	    super.onRestart();
		if (this.parameters != null) {
			this.refresh();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, whether or not the activity came from a push.
		app.startPolling();
		
		if (!application.wasStartedByPush()) { // Only when we are not coming from push notification
			// Setting the layout again replaces every view, so the enabled state and visibility
			// applied on an earlier resume are lost; refreshActivityElements must run after it.
			setContentView(R.layout.activity_home);
			refreshActivityElements();
			updateDeviceAlias();
		}
		else {
			setContentView(R.layout.activity_loading);
	        Handler handler = new Handler();
		    // After 5000 ms the home layout is shown only if this activity is still the current
		    // view, because the push flow may have moved to another screen in the meantime.
		    handler.postDelayed(new Runnable() {
		    	@Override
				public void run() {
	                IcpmView currentView = ViewFactoryAndroid.getInstance().getCurrentView();
	                if (currentView instanceof HomeActivity) {
	                	setContentView(R.layout.activity_home);
	        			refreshActivityElements();
	                }
		    	}
	    	}, 5000);
		}
	}
	
	private void updateDeviceAlias(){
		// The alias file is written only when the storage permission is already granted; nothing
		// here requests it. Any failure while saving is logged and the screen carries on.
		int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
			try {
				String oldAlias = configService.get(ConfigOption.OLD_DEVICE_ALIAS);
				String fileName = PlatformConstants.ALIAS_FILE;

				DeviceAliasHelper.save(this, oldAlias, fileName);
			} catch ( Exception e ) {
				Log.error( HomeActivity.this, e.getMessage(), e );
			}
		}
	}

	@Override
	public void refresh() {
		// Without parameters the activity closes itself; otherwise it caches the controller that
		// every click handler below dereferences.
		if (this.parameters == null) {
			this.finish();
		} else {
			this.controller = (FullController)this.parameters.getController();
		}
	}
	
	public void clickBuy(View v) {
		this.controller.switchView(ViewType.NEW_CERTIFICATE, null);
	}
	
	public void clickImport(View v) {
	    // The import view is opened only when the external app is found; otherwise the user is
	    // offered the store page instead.
	    if (isAetInstalled()) {
			this.controller.switchView(ViewType.IMPORT_CERTIFICATE, null);
	    } else {
	        installAetApp();
	    }
	}

	public void clickQR(View v) {
		this.controller.switchView(ViewType.ENTER_IMPORT_P12_CODE, null);
	}
	
	public void clickHelp(View v) {
		Toast.makeText(HomeActivity.this, "Not implemented yet", Toast.LENGTH_SHORT).show();
	}

	public void clickView(View v) {
		this.controller.switchView(ViewType.VIEW_CERTIFICATE, null);
	}

	public void clickRevoke(View v) {
		this.controller.switchView(ViewType.REVOKE_CERTIFICATE, null);
	}

	public void clickOptions(View v) {
		this.controller.switchView(ViewType.CONFIGURATION, null);
	}

	public void clickInfo(View v) {
		this.controller.switchView(ViewType.ABOUT, null);
	}

	public void clickComputer(View v) {	
		this.controller.switchView(ViewType.AUTHORIZE_COMPUTER, null);
	}

	public void clickDeleteDB(View v) {
		// The listener ignores its MenuItem argument, so passing null is enough to reuse the menu
		// action from the on-screen button.
		menuDeleteDatabaseListener.onMenuItemClick(null);
	}

	@Override
	public ViewType getType() {
		return ViewType.HOME_SCREEN;
	}

	@Override
	void checkFlow() {
		// Do nothing
	}
	
	private boolean isAetInstalled() {
		PackageManager pm = getPackageManager();
		boolean aetInstalled = false;
		try {
		   // getPackageInfo throws when the package is absent, and that exception is caught below,
		   // so a missing app yields false.
		   PackageInfo info = pm.getPackageInfo("com.aet.safesign", 0);
		   if (info != null) {
			   aetInstalled = true;
		   }
		} catch (Exception e) {
		   // Nothing to do
		}

		return aetInstalled;
	}		
	
	private void installAetApp() {
	    new AlertDialog.Builder(this)
		    .setMessage(R.string.android_import_certificate_install_aet)
		    .setNegativeButton(R.string.command_no, null)
		    .setPositiveButton(R.string.command_yes, new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
				    // Opens the app's store page. NO_HISTORY keeps the store activity out of this
				    // task's back stack once the user leaves it.
				    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.aet.safesign"));
				    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
							| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				    startActivity(intent);
		        }			    	
		    })
		    .show();
	}

	private void refreshActivityElements() {
		// These buttons are enabled only for a registered user; otherwise they keep whatever state
		// the home layout gives them.
		if (this.isUserRegistered()) {			
			this.enableButton(findViewById(R.id.home_qr));
			this.enableButton(findViewById(R.id.home_computer));
			this.enableButton(findViewById(R.id.home_options));
			this.enableButton(findViewById(R.id.home_view));
			this.enableButton(findViewById(R.id.home_revoke));
			this.enableButton(findViewById(R.id.home_buy));
		}
		
		// Only the exact string "true" reveals the import button. The lookup must not return null,
		// or equals would throw.
		if (this.configService.get(ConfigOption.AET_LICENSE).equals("true")) {
			View importView = findViewById(R.id.home_import);
			importView.setVisibility(View.VISIBLE);
		}		
		
		if(!IcpmConstants.RELEASE_BUILD) {
			View deleteDBView = findViewById(R.id.delete_db);
			deleteDBView.setVisibility(View.VISIBLE);
		}
		
	}
	
	private void enableButton(View button) {
		// Restores full opacity together with the enabled state.
		button.setAlpha(1f);
		button.setEnabled(true);
	}
	
	private boolean isUserRegistered() {
		String userID = this.configService.get(ConfigOption.USER_ID);
		
		// A null value, an empty value or the literal "-1" each count as not registered; for
		// example, USER_ID "-1" returns false.
		if (userID != null && !userID.isEmpty() && !userID.equals("-1")) {
			return true;
		}
		
		return false;
	}

	
	private MenuItem.OnMenuItemClickListener menuDeleteDatabaseListener = new MenuItem.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			// Removes all records of five types, then kills the process so the app restarts with
			// empty stores. The return statement below is never reached in practice.
			recordManager.removeAll(ConfigRecord.class);
			recordManager.removeAll(InputMsgRecord.class);
			recordManager.removeAll(KeyRecord.class);
			recordManager.removeAll(ServerRecord.class);
			recordManager.removeAll(TemplateRecord.class);

			android.os.Process.killProcess(android.os.Process.myPid());
			return false;
		}

	};

	private MenuItem.OnMenuItemClickListener menuActivateKasperskyListener = new MenuItem.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			FlowManager flowManager = CDI.inject(FlowManager.class);

			// The message is built and encoded into the InputMsgRecord before the flow starts. Any
			// encoding or flow failure is only printed, and the menu returns normally.
			Message message = new IcpmMessage(new ServerHeader(8, 27, -1, -1, 0, null, false, false, false, null, "0"), new ActivateServiceRequestBody(3));
			
			InputMsgRecord inputRecord = new InputMsgRecord();
			try {
				inputRecord.setMessage(new MessageCodec().encode(message, null, null, null));
				flowManager.startFlow(message, inputRecord, null);
			} catch ( Exception e ) {
				e.printStackTrace();
			}

			return false;
		}

	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is populated only in non-release builds, and returning false in release builds
		// keeps it from being shown at all.
		boolean hasAdmin = false;
		if (!IcpmConstants.RELEASE_BUILD) {
			menu.add("Delete Database").setVisible(true).setOnMenuItemClickListener(
				this.menuDeleteDatabaseListener
			);
			menu.add("Activate Kaspersky").setVisible(true).setOnMenuItemClickListener(
				this.menuActivateKasperskyListener
			);
			hasAdmin = true;
		}

		return hasAdmin;
	}
	

}
