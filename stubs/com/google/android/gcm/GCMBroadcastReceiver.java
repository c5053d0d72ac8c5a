// Stand-in for com.google.android.gcm.GCMBroadcastReceiver of Google's GCM client library
// (gcm.jar, not served by Maven): the receiver that the manifest declares for the GCM service's
// broadcasts, which hands each on to the app's GCM service.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the GCM service's REGISTRATION and RECEIVE broadcasts and starts the app's service,
 * {@code <package>.GCMIntentService}, with each.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        context.startService(new Intent(intent).setClassName(context, context.getPackageName() + ".GCMIntentService"));
    }
}
