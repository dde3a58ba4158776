/* Stand-in for the support library's ContextCompat. */
package android.support.v4.content;

import android.content.Context;

/**
 * Permission check on the platform's own {@link Context#checkSelfPermission(String)}.
 */
public class ContextCompat {

    protected ContextCompat() {
    }

    /** Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for this app. */
    public static int checkSelfPermission(Context context, String permission) {
        // This needs API 23, unlike the library.
        return context.checkSelfPermission(permission);
    }
}
