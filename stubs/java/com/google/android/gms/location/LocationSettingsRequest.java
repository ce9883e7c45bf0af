/*
 * Stand-in for Google Play services' LocationSettingsRequest (see LocationServices): what
 * SettingsClient.checkLocationSettings is asked about. The stand-in check passes whenever the
 * gps or network provider is on, whatever the added requests ask for, so they are not kept.
 */
package com.google.android.gms.location;

public class LocationSettingsRequest {
    private LocationSettingsRequest() {
    }

    public static class Builder {
        public Builder() {
        }

        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
