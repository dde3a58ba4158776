/* Stand-in for the services library's Api: names a service a client is built for. */
package com.google.android.gms.common.api;

/**
 * A service token for {@link GoogleApiClient.Builder#addApi(Api)}; the stand-in client needs
 * nothing from it.
 */
public final class Api {
}
