/* Stand-in for the support library's AlertDialog under its shrunk name android.support.v7.app.b_2. */
package android.support.v7.app;

import android.content.Context;

/**
 * The shrunk name of {@link AlertDialog}; only its builder {@link a_2} is used.
 */
public class b_2 extends AlertDialog {

    protected b_2(Context context) {
        super(context);
    }

    /** The shrunk name of {@link AlertDialog.Builder}. */
    public static class a_2 extends AlertDialog.Builder {

        public a_2(Context context) {
            super(context);
        }
    }
}
