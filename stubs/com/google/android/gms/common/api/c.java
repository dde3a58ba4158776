/* Stand-in for the services library's GoogleApiClient under its shrunk name common.api.c. */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The shrunk name of {@link GoogleApiClient}, with its builder and listeners under shrunk names.
 * The shrunk listeners are the real ones with the real methods passed on to the shrunk ones, so
 * an implementer writes only the shrunk methods.
 */
public class c extends GoogleApiClient {

    c(Context context, List<ConnectionCallbacks> callbacks) {
        super(context, callbacks);
    }

    /** Builder. */
    public static class a_2 extends GoogleApiClient.Builder {

        public a_2(Context context) {
            super(context);
        }

        /** addConnectionCallbacks. */
        public a_2 a(b_2 listener) {
            addConnectionCallbacks(listener);
            return this;
        }

        /** addOnConnectionFailedListener. */
        public a_2 a(c_2 listener) {
            addOnConnectionFailedListener(listener);
            return this;
        }

        /** addApi. */
        public a_2 a(Api api) {
            addApi(api);
            return this;
        }

        /** build. */
        @Override
        public c b() {
            return new c(context, new ArrayList<ConnectionCallbacks>(callbacks));
        }
    }

    /** ConnectionCallbacks: a(Bundle) onConnected, a(int) onConnectionSuspended. */
    public interface b_2 extends ConnectionCallbacks {

        void a(Bundle connectionHint);

        void a(int cause);

        @Override
        default void onConnected(Bundle connectionHint) {
            a(connectionHint);
        }

        @Override
        default void onConnectionSuspended(int cause) {
            a(cause);
        }
    }

    /** OnConnectionFailedListener: a(ConnectionResult) onConnectionFailed. */
    public interface c_2 extends OnConnectionFailedListener {

        void a(ConnectionResult result);

        @Override
        default void onConnectionFailed(ConnectionResult result) {
            a(result);
        }
    }
}
