/*
 * Shows a progress popup with a cancel button that forwards to the controller. Its view parameters
 * must be a WaitingParameter giving the total and current step. onCreate sets the bar's maximum
 * once, and refresh updates the progress, the text and the cancel button.
 */
package br.com.jalvalor.icpm.android.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import br.com.jalvalor.icpm.android.R;
import br.com.jalvalor.icpm.mobile.view.ViewType;
import br.com.jalvalor.icpm.mobile.view.WaitingParameter;

/**
 * Classe que mostra uma barra de progresso.
 *
 */
public class WaitingActivity extends PopupActivity {
	private ProgressBar progressBar;
	private Button cancelBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without parameters the layout is never set and the view fields stay null.
		if (parameters == null) {
			return;
		}
		setContentView(R.layout.activity_waiting);
		// The parameters must be a WaitingParameter.
		updateTexts(R.id.waiting_screen_message);
		
		progressBar = (ProgressBar) findViewById(R.id.waiting_screen_progress_bar);		
		cancelBtn = (Button) findViewById(R.id.button_cancel);
		
		final WaitingParameter p = (WaitingParameter)parameters;
		progressBar.setMax(p.getTotalSteps());
		progressBar.setProgress(p.getActualStep());
		
		if (parameters.getParameterObject() != null) {
			// A non-null parameter object hides cancel at creation; refresh later sets its
			// visibility from the step alone.
			cancelBtn.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void refresh() {
		// Wrapped in runOnUiThread so a refresh requested from any thread touches the views on the
		// UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final WaitingParameter p = (WaitingParameter) parameters;
				progressBar.setProgress(p.getActualStep());
				updateTexts(R.id.waiting_screen_message);

				// Cancel disappears from the last step on: with 5 total steps, step 4 or higher
				// hides it and steps 0 to 3 show it.
				if (p.getActualStep() >= p.getTotalSteps() - 1) {
					cancelBtn.setVisibility(View.INVISIBLE);
				} else {
					cancelBtn.setVisibility(View.VISIBLE);
				}
			}
		});
		
	}
	
	public void clickCancel(View v) {
		parameters.getController().cancel(null);
	}

	@Override
	public ViewType getType() {
		return ViewType.WAITING_SCREEN;
	}
}
