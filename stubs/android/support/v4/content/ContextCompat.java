// Stand-in for android.support.v4.content.ContextCompat of the Android Support Library (served
// only as an AAR): the members the app calls, handed on to the framework.
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

/**
 * Permission checks through {@link Context#checkPermission}.
 */
public class ContextCompat {

    protected ContextCompat() {
    }

    /**
     * @return PackageManager.PERMISSION_GRANTED or PackageManager.PERMISSION_DENIED
     */
    public static int checkSelfPermission(Context context, String permission) {
        if (permission == null) {
            throw new IllegalArgumentException("permission is null");
        }
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
