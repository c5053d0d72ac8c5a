/*
 * Builds an explicit Intent that targets SimpleScannerActivity from the calling activity, and
 * keeps one class-wide ViewParameters reference that any caller can read or set.
 */
package br.com.jalvalor.icpm.android.view.qr;

import android.app.Activity;
import android.content.Intent;

import br.com.jalvalor.icpm.mobile.view.ViewParameters;

public class CertillionIntentIntegrator {
    public static ViewParameters viewParameters;
    /**
     * Builds the intent that opens the scanner activity.
     */
    public static Intent initiateScan(Activity activity, boolean useFrontLight) {
        Intent intentScan = new Intent(activity, SimpleScannerActivity.class);
        return intentScan;
    }
}
