/* Stand-in for the services library's GooglePlayServicesUtil. */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.google.android.gms.common.internal.ConnectionErrorMessages;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    }

    /** Whether the user can fix the error by installing or updating; there is nothing to install here. */
    public static boolean isUserRecoverableError(int errorCode) {
        // This is false for every code, unlike the library.
        return false;
    }

    /** A platform dialog that states the error; the request code is not used, as nothing is started. */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage(ConnectionErrorMessages.getErrorMessage(activity, errorCode))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
