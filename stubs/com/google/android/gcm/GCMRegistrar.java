// Stand-in for com.google.android.gcm.GCMRegistrar of Google's GCM client library (gcm.jar, not
// served by Maven): device and manifest checks, registration requests, and the registration id
// kept in the app's SharedPreferences.
package com.google.android.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Registers the app with the GCM service. The service answers with a REGISTRATION intent that the
 * app's {@link GCMBaseIntentService} hands on to {@link #setRegistrationId}.
 */
public final class GCMRegistrar {

    /** Intent the app sends to the GCM service to register. */
    public static final String INTENT_TO_GCM_REGISTRATION = "com.google.android.c2dm.intent.REGISTER";
    /** Package of the GCM service (Google Services Framework). */
    public static final String GSF_PACKAGE = "com.google.android.gsf";
    /** Permission the GCM service holds when it sends to the app's receiver. */
    public static final String PERMISSION_GCM_INTENTS = "com.google.android.c2dm.permission.SEND";

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    /**
     * Checks that the device runs an Android version that GCM supports (2.2, API 8, or later).
     *
     * @throws UnsupportedOperationException if it does not
     */
    public static void checkDevice(Context context) {
        if (Build.VERSION.SDK_INT < 8) {
            throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of "
                    + Build.VERSION.SDK_INT + ")");
        }
    }

    /**
     * Checks that the manifest declares the app's C2D_MESSAGE permission and a receiver protected
     * by the GCM service's SEND permission.
     *
     * @throws IllegalStateException if either is missing
     */
    public static void checkManifest(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        String permissionName = packageName + ".permission.C2D_MESSAGE";
        try {
            packageManager.getPermissionInfo(permissionName, PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Application does not define permission " + permissionName);
        }

        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_RECEIVERS);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Could not get receivers for package " + packageName);
        }
        if (packageInfo.receivers != null) {
            for (ActivityInfo receiver : packageInfo.receivers) {
                if (PERMISSION_GCM_INTENTS.equals(receiver.permission)) {
                    return;
                }
            }
        }
        throw new IllegalStateException("No receiver allowed to receive " + PERMISSION_GCM_INTENTS);
    }

    /**
     * Asks the GCM service to register the app for the given senders; the answer arrives as a
     * REGISTRATION intent.
     */
    public static void register(Context context, String... senderIds) {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        StringBuilder senders = new StringBuilder(senderIds[0]);
        for (int i = 1; i < senderIds.length; i++) {
            senders.append(',').append(senderIds[i]);
        }
        Intent intent = new Intent(INTENT_TO_GCM_REGISTRATION);
        intent.setPackage(GSF_PACKAGE);
        intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
        intent.putExtra("sender", senders.toString());
        context.startService(intent);
    }

    /**
     * @return the stored registration id, or "" when the app is not registered
     */
    public static String getRegistrationId(Context context) {
        return getPreferences(context).getString(PROPERTY_REG_ID, "");
    }

    public static boolean isRegistered(Context context) {
        return getRegistrationId(context).length() > 0;
    }

    /**
     * Stores the registration id the GCM service gave.
     *
     * @return the previous registration id ("" when there was none)
     */
    static String setRegistrationId(Context context, String registrationId) {
        SharedPreferences preferences = getPreferences(context);
        String oldRegistrationId = preferences.getString(PROPERTY_REG_ID, "");
        preferences.edit().putString(PROPERTY_REG_ID, registrationId).commit();
        return oldRegistrationId;
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
