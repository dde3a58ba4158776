/* Stand-in for the support library's ActivityCompat under its shrunk name android.support.v4.app.a_2. */
package android.support.v4.app;

import android.app.Activity;

/**
 * The shrunk name of {@link ActivityCompat}; a(Context, String) (checkSelfPermission) comes from
 * the shrunk ContextCompat. With an Activity, a(activity, permission) is the rationale question.
 */
public class a_2 extends android.support.v4.a.a_2 {

    protected a_2() {
    }

    /** shouldShowRequestPermissionRationale. */
    public static boolean a(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /** requestPermissions. */
    public static void a(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
