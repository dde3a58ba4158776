/* Stand-in for the services library's GoogleApiAvailability. */
package com.google.android.gms.common;

import android.content.Context;
import android.content.Intent;

/**
 * Whether the services the app needs are on the device. Here they are the device's own (the
 * platform location manager) and the map stand-in, so they are always available.
 */
public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** ConnectionResult.SUCCESS. */
    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** There is nothing to install or update here, so null. */
    public Intent getErrorResolutionIntent(Context context, int errorCode, String trackingSource) {
        return null;
    }
}
