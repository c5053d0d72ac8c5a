// Stand-in for com.google.android.gcm.GCMBaseIntentService of Google's GCM client library
// (gcm.jar, not served by Maven): an IntentService that routes the GCM service's registration
// and message intents to the app's callbacks.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Base of the app's GCM service. A REGISTRATION intent carries "registration_id", "unregistered"
 * or "error"; a RECEIVE intent carries a pushed message in its extras.
 */
public abstract class GCMBaseIntentService extends IntentService {

    /** Intent the GCM service sends with the result of a registration or unregistration. */
    public static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
    /** Intent the GCM service sends with a pushed message. */
    public static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";

    private final String[] senderIds;

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService-" + (senderIds.length > 0 ? senderIds[0] : "DynamicSenderIds"));
        this.senderIds = senderIds;
    }

    /**
     * @return the sender ids given to the constructor; subclasses without them override this
     */
    protected String[] getSenderIds(Context context) {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalStateException("sender id not set on constructor");
        }
        return senderIds;
    }

    /** A message was pushed to the app. */
    protected abstract void onMessage(Context context, Intent intent);

    /** The app was registered; the id is already stored. */
    protected abstract void onRegistered(Context context, String registrationId);

    /** The app was unregistered; its stored id is already cleared. */
    protected abstract void onUnregistered(Context context, String registrationId);

    /** A registration or unregistration failed. */
    protected abstract void onError(Context context, String errorId);

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (INTENT_FROM_GCM_REGISTRATION_CALLBACK.equals(action)) {
            handleRegistration(context, intent);
        } else if (INTENT_FROM_GCM_MESSAGE.equals(action)) {
            onMessage(context, intent);
        }
    }

    private void handleRegistration(Context context, Intent intent) {
        String registrationId = intent.getStringExtra("registration_id");
        String unregistered = intent.getStringExtra("unregistered");
        String error = intent.getStringExtra("error");

        if (registrationId != null) {
            GCMRegistrar.setRegistrationId(context, registrationId);
            onRegistered(context, registrationId);
        } else if (unregistered != null) {
            String oldRegistrationId = GCMRegistrar.setRegistrationId(context, "");
            onUnregistered(context, oldRegistrationId);
        } else if (error != null) {
            onError(context, error);
        }
    }
}
