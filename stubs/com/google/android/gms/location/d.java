/* Stand-in for the location library's LocationServices under its shrunk name location.d. */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

/**
 * The shrunk name of {@link LocationServices}: a is API, b is FusedLocationApi.
 */
public class d extends LocationServices {

    public static final Api a = API;

    public static final FusedLocationProviderApi b = FusedLocationApi;

    private d() {
    }
}
