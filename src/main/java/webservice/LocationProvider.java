/*
 * Wraps a Play services API client to deliver device locations to a callback. After connect(),
 * onConnected reports the last known location once if fine or coarse permission is granted. Only
 * when no location is known does it subscribe to periodic updates, which onLocationChanged
 * forwards until disconnect() removes them.
 */
package webservice;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;

public class LocationProvider implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    public static final String tag = LocationProvider.class.getSimpleName();

    private GoogleApiClient client;
    private LocationCallback callback;
    private Context context;
    private LocationRequest locationRequest;

    /**
     * Registers this object for connection callbacks; nothing connects until connect() is called.
     */
    public LocationProvider(Context context, LocationCallback callback) {

        client = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        this.callback = callback;

        // High accuracy, an update every 10 * 1000 = 10000 ms, and none faster than 1000 ms.
        locationRequest = LocationRequest.create()
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            .setInterval(10 * 1000L)
            .setFastestInterval(1000L);

        this.context = context;

    }

    public void connect() {
        client.connect();
    }

    public void disconnect() {
       // Updates are removed only while connected, so calling this before connecting does nothing.
       if (client.isConnected()) {
           LocationServices.FusedLocationApi.removeLocationUpdates(client, this);
           client.disconnect();
       }
    }



    public interface LocationCallback {
        void onLocationReceived(final Location location);
    }

    @Override
    public void onConnected(Bundle connectionHint) {

        Log.i(tag, "Location services connected.");

        // Either permission suffices; with neither, the method returns without reporting anything.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context, Manifest.permission
                .ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            Location lastLocation = LocationServices.FusedLocationApi
                    .getLastLocation(client);

            // A cached fix ends the flow here with no update subscription; otherwise updates start
            // at the request's 10000 ms interval.
            if (lastLocation != null) {
                callback.onLocationReceived(lastLocation);
            } else {

                LocationServices.FusedLocationApi
                        .requestLocationUpdates(client, locationRequest, this);


            }
        }
    }

    /**
     * Suspension is ignored; the callback gets no notice.
     */
    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Resolution needs an Activity; its result comes back to that Activity's onActivityResult
        // under request code 9000.
        if (result.hasResolution() && context instanceof Activity) {
            try {
                result.startResolutionForResult((Activity)context, 9000);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            Log.i(tag, "Location services connection failed with code " + result.getErrorCode());
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        callback.onLocationReceived(location);
    }
}
