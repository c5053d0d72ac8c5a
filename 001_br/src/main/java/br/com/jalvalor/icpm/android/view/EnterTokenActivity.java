/*
 * Screen for entering a validation code under a two-minute countdown, shown as minutes and seconds
 * after a localized prefix. The timer starts on each resume and is cancelled on pause. If it runs
 * out while the field is empty, the controller, which must be a
 * ValidatePhoneNumberFlow.TokenController, is told of the timeout. OK copies the code into a char
 * array, clears the field and hands it to the controller.
 */
package br.com.jalvalor.icpm.android.view;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import br.com.jalvalor.icpm.android.R;
import br.com.jalvalor.icpm.mobile.flow.ValidatePhoneNumberFlow;
import br.com.jalvalor.icpm.mobile.view.ViewType;

import esec.util.ResourceBundle;

public class EnterTokenActivity extends BaseActivity{
	
	private TextView labelTimeout;
	private EditText tokenField;

    /**
     * 1 * 2 * 60 * 1000 = 120000 ms in total, ticking every 1000 ms.
     */
    private CountDownTimer timer = new CountDownTimer(1 * 2 * 60 * 1000, 1000) {//2 minutos
	     public void onTick(long millisUntilFinished) {
	    	 // e.g. 75400 ms left gives 75 s, so 1 minute and 15 seconds, shown as "1:15"; %02d
	    	 // pads 5 seconds to "05".
	    	 long totalSeconds = millisUntilFinished / 1000;
	    	 long minutes = totalSeconds / 60;
	    	 long seconds = totalSeconds % 60;
	    	 
	    	 labelTimeout.setText(ResourceBundle.get(
	    			 "import_certificate_wizard.validation_code.timeout_message") +
	    			 String.format("%d:%02d", minutes, seconds));
	     }

	     public void onFinish() {
	    	 // Once anything has been typed, the timeout does nothing.
	    	 if (tokenField.length() == 0)
	    	 {
	    		 // Any other controller type throws ClassCastException here.
	    		 ValidatePhoneNumberFlow.TokenController controller = (ValidatePhoneNumberFlow.TokenController) parameters.getController();
	    		 controller.onTimeout();
	    	 }
	     }
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enter_token);
		updateTexts(R.id.enter_token_message);

		tokenField = (EditText) findViewById(R.id.enter_token_input);
		tokenField.addTextChangedListener(new TokenWatcher());
		
		//configuração do botão SEND
		tokenField.setOnEditorActionListener(
        		new ReflectiveEditorActionListener("clickOk"));
        
		labelTimeout = (TextView) findViewById(R.id.enter_token_timeout);
		// Shows the timer's starting value until the first tick arrives.
		labelTimeout.setText(ResourceBundle.get(
    			 	"import_certificate_wizard.validation_code.timeout_message") + "2:00");
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// start counts down from the full two minutes again after every pause and resume.
		timer.start();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		timer.cancel();
	}
	
	public void clickBack(View arg0)
	{
		parameters.getController().cancel(null);
	}
	
	public void clickOk(View arg0)
	{
		char[] token = new char[tokenField.length()];
		tokenField.getText().getChars(0, token.length, token, 0);
		
		// Cleared before the controller is called, so the code does not stay visible.
		tokenField.setText("");
		parameters.getController().ok(token);
	}
	
	@Override
	public ViewType getType() {
		return ViewType.ENTER_TOKEN;
	}

	@Override
	public void refresh() {

		
	}
}
