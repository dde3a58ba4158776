/* Stand-in for the services library's GoogleApiAvailability under its shrunk name common.b_2. */
package com.google.android.gms.common;

import android.content.Context;
import android.content.Intent;

/**
 * Whether the services the app needs are on the device. Here they are the device's own (the
 * platform location manager) and the map stand-in, so they are always available.
 */
public class b_2 {

    private static final b_2 INSTANCE = new b_2();

    b_2() {
    }

    /** getInstance. */
    public static b_2 a() {
        return INSTANCE;
    }

    /** isGooglePlayServicesAvailable: ConnectionResult.SUCCESS. */
    public int a(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** getErrorResolutionIntent: there is nothing to install or update here, so null. */
    public Intent b(Context context, int errorCode, String trackingSource) {
        return null;
    }
}
