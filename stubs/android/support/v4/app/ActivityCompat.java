/* Stand-in for the support library's ActivityCompat. */
package android.support.v4.app;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permission requests on the platform's own Activity methods.
 */
public class ActivityCompat extends ContextCompat {

    protected ActivityCompat() {
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    /** The answer comes back in the activity's onRequestPermissionsResult. */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // This needs API 23, while the library's method also works on older releases.
        activity.requestPermissions(permissions, requestCode);
    }
}
