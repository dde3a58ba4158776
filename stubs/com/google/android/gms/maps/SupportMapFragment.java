/* Stand-in for the map library's SupportMapFragment: a fragment whose map only records what is asked of it. */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A map fragment, usable from a layout's {@code <fragment>} tag. Nothing is drawn (its view is an
 * empty frame); its one {@link GoogleMap} keeps the markers, camera and settings set on it.
 */
public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /** Hands this fragment's map to the callback, later on the main thread. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        // Callable from any thread here; the library requires the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
