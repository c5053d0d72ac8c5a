/*
 * Shows one document's text, with optional hardware information and transaction cost, and for
 * complex documents lets the user download the full content. clickDownload pushes a waiting screen
 * whose controller, waitingCtrl, can set the shared canceled flag, then asks the communicator for
 * the document by its message id and hex-encoded hash. resultListener receives the HTTPS response,
 * writes it to a uniquely named file in the public Downloads directory, pops the waiting screen if
 * it is still on top, and opens the file in an external viewer unless the user canceled. Failures
 * are reported as toasts on the UI thread, and OK and cancel go to the controller carried in
 * parameters.
 */
package br.com.jalvalor.icpm.android.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import br.com.jalvalor.icpm.android.R;
import br.com.jalvalor.icpm.mobile.cdi.CDI;
import br.com.jalvalor.icpm.mobile.communication.HttpsResponse;
import br.com.jalvalor.icpm.mobile.document.IcpmDocument;
import br.com.jalvalor.icpm.mobile.interfaces.Communicator;
import br.com.jalvalor.icpm.mobile.listeners.Controller;
import br.com.jalvalor.icpm.mobile.listeners.ResultListener;
import br.com.jalvalor.icpm.mobile.platform.ViewFactory;
import br.com.jalvalor.icpm.mobile.view.ViewAnimation;
import br.com.jalvalor.icpm.mobile.view.ViewParameters;
import br.com.jalvalor.icpm.mobile.view.ViewType;
import br.com.jalvalor.icpm.mobile.view.WaitingParameter;

import esec.util.ResourceBundle;
import esec.util.encoders.Hex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

@Deprecated
public class DocumentActivity extends BaseActivity {
	/**
	 * Taken from the parameters in onCreate; refresh and clickDownload both read it, so they rely
	 * on onCreate having found a non-null document.
	 */
	private IcpmDocument paramObj;

	private Communicator communicator;
	private ViewFactory viewFactory;

	/**
	 * Callback handed to requestDocument; its toasts go through runOnUiThread so they reach the UI
	 * thread whichever thread delivers the result.
	 */
	private ResultListener resultListener = new ResultListener() {

		@Override
		public void onFinished(Object ret) {
			try {
				// Assumes the result is an HttpsResponse; any other type throws
				// ClassCastException, which the generic catch turns into the not-downloaded toast.
				HttpsResponse resp = (HttpsResponse) ret;
				File path = Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_DOWNLOADS);
				path.mkdirs();
				
				String type = resp.getContentType();
				// MimeTypeMap gives the extension without a dot, e.g. "application/pdf" gives
				// "pdf", which the next line turns into ".pdf"; an unknown type gives null, and
				// createTempFile then uses ".tmp".
				String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
				if (ext != null && !ext.startsWith(".")) ext = "." + ext;
				// createTempFile picks a fresh name in the Downloads folder, so repeated downloads
				// never overwrite each other.
				File file = File.createTempFile("document", ext, path);
				
				InputStream in = resp.getInputStream();
				FileOutputStream out = new FileOutputStream(file);
				// The finally closes both streams even if the copy fails; closeQuietly swallows
				// errors on the input, while an error closing the output reaches the generic
				// catch.
				try {
					IOUtils.copy(in, out);
				} finally {
					IOUtils.closeQuietly(in);
					out.close();
				}
				
				// 17 is the ordinal of the waiting screen
				if (viewFactory.getCurrentViewType().ordinal == 17) {
					// Popping only when the waiting screen is on top keeps a screen the user
					// already left through waitingCtrl.cancel from popping a different view.
					viewFactory.popView();
				}
				
				// A canceled download is still saved to disk; only the viewer launch is skipped.
				if (!canceled) {
					Uri uri = Uri.fromFile(file);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// The server's content type lets the system choose an app for it; when none
					// matches, startActivity throws ActivityNotFoundException.
					intent.setDataAndType(uri, type);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					startActivity(intent);
				}
			} catch (ActivityNotFoundException e) {
				// Caught before the generic Exception so a file that was saved but cannot be
				// opened gets its own message, not the not-downloaded one.
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(DocumentActivity.this, 
								ResourceBundle.get("android.sign_document.error.complex_cant_view"), 
								Toast.LENGTH_LONG).show();
						
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(DocumentActivity.this, 
								ResourceBundle.get("android.sign_document.error.complex_not_downloaded"), 
								Toast.LENGTH_LONG).show();
						
					}
				});
			}
		}

		@Override
		public void onFailed(Exception e) {
			// A failed request shows the same message as a failure while writing the file.
			e.printStackTrace();
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(DocumentActivity.this, 
							ResourceBundle.get("android.sign_document.error.complex_not_downloaded"), 
							Toast.LENGTH_LONG).show();
					
				}
			});
		}
	};

	/**
	 * Cleared by clickDownload, set by waitingCtrl.cancel and read by resultListener once the
	 * response arrives.
	 */
	boolean canceled;

	/**
	 * Controller for the waiting screen: ok does nothing, and the hardware back key acts the same
	 * as cancel.
	 */
	private Controller waitingCtrl = new Controller() {

		@Override
		public void hardBack() {
			cancel(null);
		}

		@Override
		public void ok(Object ret) {
		}

		@Override
		public void cancel(Object ret) {
			// Only marks the flag; the request keeps running and its result is still saved, but
			// the viewer is not opened.
			canceled = true;
			// 17 is the ordinal of the waiting screen
			if (viewFactory.getCurrentViewType().ordinal == 17) {
				viewFactory.popView();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_document);

		viewFactory = CDI.inject(ViewFactory.class);
		communicator = CDI.inject(Communicator.class);
		// refresh runs only when parameters and paramObj exist, since it reads both.
		if (parameters != null) {
			// Assumes the parameter object is an IcpmDocument.
			paramObj = (IcpmDocument) parameters.getParameterObject();
			if (paramObj != null) {
				// The title is set from the custom text before refresh, because refresh calls
				// updateTexts.
				parameters.setTitleText(parameters.getCustomText());
				refresh();
			}
		}
	}
	
	@Override
	public void refresh(){
		updateTexts(null);

		TextView textField = (TextView) findViewById(R.id.document_text);
		textField.setText(paramObj.getText());

		Button downloadButton = (Button) findViewById(R.id.button_download);
		// The download button shows only for complex documents.
		if (paramObj.isComplex()) {
			downloadButton.setVisibility(View.VISIBLE);
		} else {
			downloadButton.setVisibility(View.GONE);
		}

		TextView hardwareTextField = (TextView) findViewById(R.id.document_hardware_information);
		
		// With no aux text the hardware field is hidden; otherwise it shows that text.
		if (parameters.getAuxText() == null) {
			hardwareTextField.setVisibility(View.GONE);
		}
		else {
			hardwareTextField.setText(parameters.getAuxText());
		}

		
		TextView costField = (TextView) findViewById(R.id.document_transaction_cost);
		double cost = paramObj.getCost();
		// A cost within ±0.001 counts as zero and hides the field; e.g. 0.5 instead replaces "{0}"
		// in the layout's text with "0.5".
		if (-0.001 < cost && cost < 0.001) {
			costField.setVisibility(View.GONE);
		} else {
			costField.setText(costField.getText().toString().replace("{0}", String.valueOf(paramObj.getCost())));
		}
	}

	public void clickOk(View v) {
		parameters.getController().ok(null);
	}

	public void clickCancel(View v) {
		parameters.getController().cancel(null);
		// checkFlow runs after the controller has handled the cancel.
		checkFlow();
	}

	public void clickDownload(View v) {
		// Reset so a cancel from an earlier download does not stop this one from opening.
		canceled = false;
		ViewParameters parameters = new WaitingParameter(waitingCtrl,
				2).setTitleText(
				ResourceBundle.get("sign_document_waiting.title")).setCancelText(
				ResourceBundle.get("command.cancel")).setCustomText(
				ResourceBundle.get("android.sign_document.waiting.download"));
		// The waiting screen is pushed before the request so resultListener finds it on top and
		// can pop it.
		viewFactory.pushView(ViewType.WAITING_SCREEN, parameters,
				ViewAnimation.FORWARD_ANIMATION);
		// invoca a tarefa de download
		communicator.requestDocument(paramObj.getMssId(), Hex.encodeToString(paramObj.getHash()),
				resultListener);
	}

	@Override
	public ViewType getType() {
		return ViewType.DOCUMENT_VIEWER;
	}

}
