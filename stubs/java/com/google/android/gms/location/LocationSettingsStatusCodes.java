/*
 * Stand-in for Google Play services' LocationSettingsStatusCodes (see LocationServices): the
 * status codes the app tells apart in a failed settings check.
 */
package com.google.android.gms.location;

public class LocationSettingsStatusCodes {
    /** Location is off; the user can turn it on (ResolvableApiException). */
    public static final int RESOLUTION_REQUIRED = 6;
    /** The settings cannot be changed on this device. */
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private LocationSettingsStatusCodes() {
    }
}
