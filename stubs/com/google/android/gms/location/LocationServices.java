/* Stand-in for the location library's LocationServices. */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {

    /** The location service, for GoogleApiClient.Builder.addApi. */
    public static final Api API = new Api();

    /** Locations from the platform location manager. */
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    LocationServices() {
    }
}
