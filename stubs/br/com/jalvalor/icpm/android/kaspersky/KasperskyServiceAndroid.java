// Stand-in for the anti-virus SDK behind mobile.kaspersky.KasperskyService (the Kaspersky mobile
// security SDK that the app's own implementation of the interface wraps), which can't be had: a
// plain service that is activated once and stays so (kept in the app's SharedPreferences), gives
// a device fingerprint, checks the app as self-defense does and checks the SDK's licence. No
// licence is made for it: the licence check refuses. IcpmApplicationAndroid registers it on CDI.
package br.com.jalvalor.icpm.android.kaspersky;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Debug;
import android.provider.Settings;

import br.com.jalvalor.icpm.android.IcpmApplicationAndroid;
import br.com.jalvalor.icpm.mobile.kaspersky.KasperskyException;
import br.com.jalvalor.icpm.mobile.kaspersky.KasperskyService;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The SDK as the app calls it: {@link #loadSdk} binds it to the app, {@link #activate} turns it on
 * for good, {@link #startServices} starts its protection while active.
 */
public class KasperskyServiceAndroid implements KasperskyService {

    private static final String PREFERENCES = "kavsdk";
    private static final String ACTIVE = "active";

    private Context context;
    private boolean running;

    @Override
    public void loadSdk() {
        context = IcpmApplicationAndroid.getInstance().getApplicationContext();
    }

    @Override
    public boolean isActive() {
        return preferences().getBoolean(ACTIVE, false);
    }

    /** SHA-256 (hex) of the device's Android id, its build fingerprint and the app's package. */
    @Override
    public String generateFingerprint() {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String device = androidId + "|" + Build.FINGERPRINT + "|" + context.getPackageName();
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(device.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void startServices() {
        running = isActive();
    }

    @Override
    public void activate() throws KasperskyException {
        if (context == null) {
            throw new KasperskyException("The SDK is not loaded");
        }
        preferences().edit().putBoolean(ACTIVE, true).commit();
        startServices();
    }

    @Override
    public void checkLicense() throws KasperskyException {
        throw new KasperskyException("No licence for the anti-virus SDK");
    }

    /** Passes while the protection runs in a release build of the app with no debugger attached. */
    @Override
    public boolean runSelfDefense() {
        boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        return running && !debuggable && !Debug.isDebuggerConnected();
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
