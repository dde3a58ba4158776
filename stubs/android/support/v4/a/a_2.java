/* Stand-in for the support library's ContextCompat under its shrunk name android.support.v4.a.a_2. */
package android.support.v4.a;

import android.content.Context;
import android.support.v4.content.ContextCompat;

/**
 * The shrunk name of {@link ContextCompat}.
 */
public class a_2 extends ContextCompat {

    protected a_2() {
    }

    /** checkSelfPermission. */
    public static int a(Context context, String permission) {
        return checkSelfPermission(context, permission);
    }
}
