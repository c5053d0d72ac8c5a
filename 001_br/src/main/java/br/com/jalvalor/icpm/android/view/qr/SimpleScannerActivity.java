/*
 * Screen that takes a code either from the ZXing camera scanner or from a masked text field. It
 * passes the code, with dots removed, to the controller found in the inherited parameters field,
 * which refresh(ViewParameters) sets. The camera runs only after the permission callback reports a
 * grant. onPause stops the camera and records whether permission had been granted, so onResume
 * restarts it only in that case.
 */
package br.com.jalvalor.icpm.android.view.qr;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import br.com.jalvalor.icpm.android.R;
import br.com.jalvalor.icpm.android.util.PermissionChecker;
import br.com.jalvalor.icpm.android.view.BaseActivity;
import br.com.jalvalor.icpm.mobile.view.IcpmView;
import br.com.jalvalor.icpm.mobile.view.ViewParameters;
import br.com.jalvalor.icpm.mobile.view.ViewType;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Scans a QR code, or accepts a typed code, and sends it to the controller.
 */
public class SimpleScannerActivity extends BaseActivity implements ZXingScannerView.ResultHandler, IcpmView, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Request code sent with the camera permission request made in onCreate.
     */
    private static final int CAMERA_REQUEST_CODE = 51946;
    private ZXingScannerView mScannerView;
    /**
     * Becomes true only when the permission callback reports a grant, and stays true afterwards.
     */
    private boolean cameraGranted;
    /**
     * True only after a pause that happened while permission was granted; onResume uses it to know
     * it must restart the camera.
     */
    private boolean cameraStopped;
    private EditText captureTextCode;
    private Button captureCodeButton;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        setContentView(R.layout.activity_zxing);

        mScannerView = (ZXingScannerView) findViewById(R.id.zxing_scanner_view);

        captureCodeButton = (Button) findViewById(R.id.capture_code_button);
        captureTextCode = (EditText) findViewById(R.id.capture_code_text);

        // Typed codes are shown as ###.###.###; sendCode strips those dots again.
        captureTextCode.addTextChangedListener(new QRTokenMasker(captureTextCode));

        captureCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                captureCode(view);
            }
        });

        // The result handler is set and the camera first started from the permission callback,
        // never from onCreate; onResume starts it again after a pause.
        PermissionChecker.askPermission(CAMERA_REQUEST_CODE, this, "android.permission.CAMERA");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before any grant this flag stays false, so resuming never starts the camera without
        // permission.
        if (cameraStopped) {
            cameraStopped = false;
            mScannerView.setResultHandler(this);
            mScannerView.startCamera();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stop camera on pause
        mScannerView.stopCamera();
        // Copying cameraGranted means a pause before the grant leaves the flag false, and the next
        // resume does not start the camera.
        cameraStopped = cameraGranted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],@NonNull int[] grantResults) {
        // On a denial nothing runs, so the scanner view stays idle while typed entry still works.
        if ((PermissionChecker.isGranted(grantResults))) {
            cameraGranted = true;
            mScannerView.setResultHandler(this);
            mScannerView.startCamera();
        };
    }

    @Override
    public void handleResult(Result rawResult) {

        // show the scanner result
        Toast.makeText(this, rawResult.getText(), Toast.LENGTH_LONG).show();
        // The scanned text goes on unchanged apart from the dot removal in sendCode.
        sendCode(rawResult.getText());
    }

    private void sendCode(String code) {
        // Dots are removed so "123.456.789" reaches the controller as "123456789", whether it was
        // scanned or typed.
        parameters.getController().ok(code.replaceAll("[.]", ""));
    }


    @Override
    public ViewType getType() {
        return ViewType.ENTER_IMPORT_P12_CODE;
    }

    @Override
    public void refresh() {

    }

    @Override
    public void refresh(ViewParameters parameters) {
        this.parameters = parameters;
    }

    void captureCode(View v) {

        String code = captureTextCode.getText().toString();

        // An empty field sends nothing; a partial code shorter than nine characters is still sent.
        if (code != null && code.length() != 0)
            sendCode(code);
    }
}
