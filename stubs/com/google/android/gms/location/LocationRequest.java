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

    /** create. */
    public static LocationRequest a() {
        return new LocationRequest();
    }

    /** setPriority: one of the PRIORITY_ constants. */
    public LocationRequest a(int priority) {
        this.priority = priority;
        return this;
    }

    /** setInterval, in milliseconds. */
    public LocationRequest a(long millis) {
        interval = millis;
        return this;
    }

    /** setFastestInterval, in milliseconds. */
    public LocationRequest b(long millis) {
        fastestInterval = millis;
        return this;
    }
}
