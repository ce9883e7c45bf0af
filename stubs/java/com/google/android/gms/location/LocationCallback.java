/*
 * Stand-in for Google Play services' LocationCallback (see LocationServices): receives the
 * locations FusedLocationProviderClient delivers, on the Looper given with the request.
 */
package com.google.android.gms.location;

public abstract class LocationCallback {
    public LocationCallback() {
    }

    public void onLocationResult(LocationResult result) {
    }
}
