/*
 * Stand-in for Google Play services' LocationSettingsResponse (see LocationServices): the success
 * value of SettingsClient.checkLocationSettings; the app reads nothing from it.
 */
package com.google.android.gms.location;

public class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}
