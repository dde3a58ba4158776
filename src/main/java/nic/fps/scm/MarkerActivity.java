/*
 * Shows a map with two fixed markers labelled Source and Destination and centres the camera on
 * Source. The map loads asynchronously, so all markers, camera and info-window setup happen in
 * onMapReady.
 */
package nic.fps.scm;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class MarkerActivity extends AppCompatActivity implements OnMapReadyCallback {

    // Google Map
    GoogleMap map;
    static final LatLng SOURCE = new LatLng(17.40700959, 78.47398728);
    static final LatLng DESTINATION = new LatLng(17.40588858, 78.47175032);
    SupportMapFragment mapFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marker);
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync((OnMapReadyCallback) MarkerActivity.this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.getUiSettings().setZoomControlsEnabled(false);

        map.getUiSettings().setMyLocationButtonEnabled(true);

        // Setting the padding for map.
        map.setPadding(0, 0, 0, 100);

        // Adding a Marker
        map.addMarker(new MarkerOptions()
                .position(SOURCE)
                .title("Source")

                .icon(BitmapDescriptorFactory.defaultMarker(120f)));


        // Hues 120 and 30 on the 0 to 360 colour wheel give the two markers different colours.
        map.addMarker(new MarkerOptions()
                .position(DESTINATION)
                .title("Destination")
                .icon(BitmapDescriptorFactory.defaultMarker(30f)));


        // Zooming the Camera to a particular Latitude and Longitude
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(SOURCE, 15));


        // Setting Custom Info Window Adapter
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoWindow(Marker arg0) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {

                View v = null;

                try
                {
                    // The layout is inflated without any data put into it, so every marker's info
                    // window shows the layout as it is defined; getInfoWindow returning null keeps
                    // the default frame around it.
                    v = getLayoutInflater().inflate(R.layout.info_window, null);
                }  catch (Exception e) {
                    e.printStackTrace();
                }

                return v;
            }
        });

    }
}
