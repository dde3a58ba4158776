/* Stand-in for the services library's ConnectionErrorMessages. */
package com.google.android.gms.common.internal;

import android.content.Context;

/**
 * Texts for a services error: the message, and the label of the button that fixes it.
 */
public final class ConnectionErrorMessages {

    private ConnectionErrorMessages() {
    }

    /** The message for an error code. */
    public static String getErrorMessage(Context context, int errorCode) {
        // This is fixed English, while the library's texts are localized.
        return "The services this app needs are not available (error " + errorCode + ").";
    }

    /** The label of the button that fixes the error. */
    public static String getErrorDialogButtonMessage(Context context, int errorCode) {
        return "Fix";
    }
}
