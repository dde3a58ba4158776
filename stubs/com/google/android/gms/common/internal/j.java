/* Stand-in for the services library's error-message texts under the shrunk name common.internal.j. */
package com.google.android.gms.common.internal;

import android.content.Context;

/**
 * Texts for a services error: the message, and the label of the button that fixes it.
 */
public final class j {

    private j() {
    }

    /** The message for an error code. */
    public static String c(Context context, int errorCode) {
        return "The services this app needs are not available (error " + errorCode + ").";
    }

    /** The label of the button that fixes the error. */
    public static String e(Context context, int errorCode) {
        return "Fix";
    }
}
