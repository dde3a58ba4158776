/* Stand-in for the support library's AlertDialog under its other shrunk name android.support.v7.app.b. */
package android.support.v7.app;

import android.content.Context;

/**
 * The other shrunk name of {@link AlertDialog}; only its builder {@link a} is used.
 */
public class b extends AlertDialog {

    protected b(Context context) {
        super(context);
    }

    /** The other shrunk name of {@link AlertDialog.Builder}. */
    public static class a extends AlertDialog.Builder {

        public a(Context context) {
            super(context);
        }
    }
}
