/* Stand-in for the location library's LocationRequest. */
package com.google.android.gms.location;

/**
 * How often and how accurately locations are wanted. Setters return this for chaining.
 */
public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    int priority = PRIORITY_BALANCED_POWER_ACCURACY;
    long interval = 60 * 60 * 1000L;
    long fastestInterval = 10 * 60 * 1000L;

    public LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /** One of the PRIORITY_ constants. */
    public LocationRequest setPriority(int priority) {
        // Any value is kept here, while the library rejects unknown priorities and negative
        // intervals.
        this.priority = priority;
        return this;
    }

    /** In milliseconds. */
    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    /** In milliseconds. */
    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }
}
