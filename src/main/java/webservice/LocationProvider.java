package webservice;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.a_2;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.d;

public class LocationProvider implements com.google.android.gms.common.api.c.b_2,
        com.google.android.gms.common.api.c.c_2, com.google.android.gms.location.c {

    public static final String tag = LocationProvider.class.getSimpleName();

    private com.google.android.gms.common.api.c client;
    private LocationCallback callback;
    private Context context;
    private LocationRequest locationRequest;

    public LocationProvider(Context context, LocationCallback callback) {

        // Registers this object for both the connected and the failed callbacks, so the request
        // below starts only after the client reports it is connected.
        client = new com.google.android.gms.common.api.c.a_2(context)
                .a((com.google.android.gms.common.api.c.b_2)this)
                .a((com.google.android.gms.common.api.c.c_2)this)
                .a(d.a)
                .b();

        this.callback = callback;

        // High accuracy, an update interval of 10 * 1000 = 10000 ms, then a second value of 1000
        // ms.
        locationRequest = LocationRequest.a()
            .a(LocationRequest.PRIORITY_HIGH_ACCURACY)
            .a(10 * 1000L)
            .b(1000L);

        this.context = context;

    }

    public void connect() {
        client.b();
    }

    public void disconnect() {
       // The update removal and disconnect run only while the client reports connected; otherwise
       // the call does nothing.
       if (client.d()) {
           d.b.a(client, this);
           client.c();
       }
    }



    public interface LocationCallback {
        void onLocationReceived(final Location location);
    }

    @Override
    public void a(Bundle connectionHint) {

        Log.i(tag, "Location services connected.");

        // Either fine or coarse location is enough; with neither granted, a connection produces no
        // callback at all.
        if (a_2.a(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED || a_2.a(context, Manifest.permission
                .ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            Location lastLocation = d.b
                    .a(client);

            // A cached fix is delivered at once and no updates are requested; updates start only
            // when no cached fix exists.
            if (lastLocation != null) {
                callback.onLocationReceived(lastLocation);
            } else {

                d.b
                        .a(client, locationRequest, this);


            }
        }
    }

    @Override
    public void a(int cause) {
    }

    @Override
    public void a(ConnectionResult result) {
        // A resolution can be started only from an Activity; 9000 is the request code the result
        // returns with.
        if (result.a() && context instanceof Activity) {
            try {
                result.a((Activity)context, 9000);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            Log.i(tag, "Location services connection failed with code " + result.c());
        }
    }

    @Override
    public void a(Location location) {
        // Every update goes to the callback until disconnect removes this listener.
        callback.onLocationReceived(location);
    }
}
