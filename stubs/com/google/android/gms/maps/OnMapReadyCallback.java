/* Stand-in for the map library's OnMapReadyCallback. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    /** Called on the main thread with the fragment's map. */
    void onMapReady(GoogleMap googleMap);
}
