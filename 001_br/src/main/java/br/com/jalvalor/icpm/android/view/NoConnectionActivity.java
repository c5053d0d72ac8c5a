/*
 * Popup that asks whether to wait for a connection. Yes notifies the controller, switches to the
 * waiting panel and starts a thread. That thread polls every 500 ms until the communicator reports
 * a connection and the activity is in the resumed state, then calls the controller's cancel. No
 * cancels at once. Continue and onDestroy clear the shared checking flag, which makes the thread
 * stop without cancelling. The resumed and checking flags are shared between the UI thread and the
 * polling thread.
 */
package br.com.jalvalor.icpm.android.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import br.com.jalvalor.icpm.android.R;
import br.com.jalvalor.icpm.mobile.cdi.CDI;
import br.com.jalvalor.icpm.mobile.interfaces.Communicator;
import br.com.jalvalor.icpm.mobile.view.ViewType;

import esec.util.SafeUtils;

public class NoConnectionActivity extends PopupActivity {
	
	/* Fields */
	private Communicator communicator;
	/**
	 * True only between onResume and onPause. The polling thread waits for it so that cancel is
	 * not issued while the screen is in the background.
	 */
	private volatile boolean resumed = false;
	/**
	 * Volatile because the UI thread clears it on continue and in onDestroy while the polling
	 * thread reads it.
	 */
	private volatile boolean checking = false;
	
	// Listeners
	private View.OnClickListener clickYes = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
	    	parameters.getController().ok(null);
			// The controller hears ok before polling begins.
			startCheckConnection();
		}
	};
	private View.OnClickListener clickNo = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
	    	parameters.getController().cancel(null);
		}
	};
	private View.OnClickListener clickContinue = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clearing the flag before cancel makes the polling thread exit without issuing a
			// second cancel.
			checking = false;
	    	parameters.getController().cancel(null);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_no_connection);
		if (this.parameters != null) {
			this.refresh();
		}		
	}

	@Override
	void toBackground() {
		// Do nothing
	}
	
	@Override
	public void refresh() {
		
		// Update texts
		this.updateTexts(R.id.no_connection_ask_panel_message);

		// Button "YES"
		Button buttonOk = (Button)this.findViewById(R.id.no_connection_ask_panel_button_yes);
		buttonOk.setOnClickListener(this.clickYes);
		if (this.parameters.getOkText() != null) {
			buttonOk.setText(this.parameters.getOkText());
		}

		// Button "NO"
		Button buttonCancel = (Button)this.findViewById(R.id.no_connection_ask_panel_button_no);
		buttonCancel.setOnClickListener(this.clickNo);
		if (this.parameters.getCancelText() != null) {
			buttonCancel.setText(this.parameters.getCancelText());
		}
		
		// Button "CONTINUE"
		Button buttonContinue = (Button)this.findViewById(R.id.no_connection_waiting_panel_button_continue);
		buttonContinue.setOnClickListener(this.clickContinue);
		
		// Call to action
		this.findViewById(R.id.no_connection_ask_panel).setVisibility(View.VISIBLE);
		this.findViewById(R.id.no_connection_waiting_panel).setVisibility(View.GONE);
	}
	
	private void startCheckConnection() {
		this.findViewById(R.id.no_connection_ask_panel).setVisibility(View.GONE);
		this.findViewById(R.id.no_connection_waiting_panel).setVisibility(View.VISIBLE);
		this.checking = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Two stages: first wait for connectivity, then wait until the activity is in the
				// foreground. Each stage checks the flag every 500 ms, so clearing it ends the
				// thread within about half a second.
				while (checking && !communicator.isConnected()) {
					SafeUtils.safeSleep(500);
				}
				while (checking && !resumed) {
					SafeUtils.safeSleep(500);
				}
				// The thread cancels only if nothing else cleared the flag first, and it clears
				// the flag itself before calling cancel.
				if (checking) {
					checking = false;
					parameters.getController().cancel(null);
				}
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		// Stops the polling thread, so no cancel is sent for a destroyed screen.
		this.checking = false;
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		this.resumed = true;
	}

	@Override
	protected void onPause() {
		this.resumed = false;
		super.onPause();
	}

	@Override
	public ViewType getType() {
		return ViewType.NO_CONNECTION;
	}

	@Override
	public void inject() {
		this.communicator = CDI.inject(Communicator.class);
	}


}
