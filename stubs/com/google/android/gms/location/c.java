/* Stand-in for the location library's LocationListener under its shrunk name location.c. */
package com.google.android.gms.location;

import android.location.Location;

/**
 * The shrunk name of {@link LocationListener}: a(Location) is onLocationChanged, so an
 * implementer writes only a(Location).
 */
public interface c extends LocationListener {

    void a(Location location);

    @Override
    default void onLocationChanged(Location location) {
        a(location);
    }
}
