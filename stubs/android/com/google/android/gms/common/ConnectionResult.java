/*
 * Stand-in for Google Play services' ConnectionResult (a host service that Robolectric lacks):
 * the app only receives it in GoogleApiClient.OnConnectionFailedListener.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
