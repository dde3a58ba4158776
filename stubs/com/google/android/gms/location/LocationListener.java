/* Stand-in for the location library's LocationListener. */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {

    /** Called on the main thread with each new location. */
    void onLocationChanged(Location location);
}
