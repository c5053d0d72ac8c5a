// Stand-in for android.support.v4.app.ActivityCompat of the Android Support Library (served only
// as an AAR): the members the app calls, handed on to the framework's runtime permissions.
package android.support.v4.app;

import android.app.Activity;

/**
 * Runtime permission requests through {@link Activity#requestPermissions}.
 */
public class ActivityCompat {

    /**
     * Receives the result of {@link #requestPermissions}; the framework delivers it to the
     * activity's own onRequestPermissionsResult, which this interface names.
     */
    public interface OnRequestPermissionsResultCallback {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    protected ActivityCompat() {
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
