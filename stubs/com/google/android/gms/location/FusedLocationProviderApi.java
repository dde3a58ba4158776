/* Stand-in for the location library's FusedLocationProviderApi, on the platform LocationManager. */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Locations from the platform {@link LocationManager} of the client's context. The caller must
 * hold a location permission.
 */
public final class FusedLocationProviderApi {

    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.FUSED_PROVIDER
    };

    /** The platform listener registered for each listener of ours. */
    private final Map<LocationListener, android.location.LocationListener> registered =
            new HashMap<LocationListener, android.location.LocationListener>();

    FusedLocationProviderApi() {
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Asks the platform for updates as the request says: high accuracy from GPS, otherwise from
     * the network provider. Each update reaches the listener on the main thread.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
            final LocationListener listener) {
        android.location.LocationListener platformListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        removeLocationUpdates(client, listener);
        registered.put(listener, platformListener);
        // One platform provider is used and never fused, and the platform throws
        // IllegalArgumentException on a device without it, unlike the library.
        String provider = request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        // The platform builder needs API 31, as does the fused provider, while the library runs on
        // older releases.
        android.location.LocationRequest platformRequest =
                new android.location.LocationRequest.Builder(request.interval)
                        .setMinUpdateIntervalMillis(request.fastestInterval)
                        .setQuality(request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                                ? android.location.LocationRequest.QUALITY_HIGH_ACCURACY
                                : android.location.LocationRequest.QUALITY_BALANCED_POWER_ACCURACY)
                        .build();
        locationManager(client).requestLocationUpdates(provider, platformRequest,
                client.getContext().getMainExecutor(), platformListener);
    }

    /** Stops the updates going to this listener. */
    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener platformListener = registered.remove(listener);
        if (platformListener != null) {
            locationManager(client).removeUpdates(platformListener);
        }
    }

    /** The newest last known location of the GPS, network and fused providers, or null. */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager locationManager = locationManager(client);
        Location newest = null;
        for (String provider : PROVIDERS) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }
}
