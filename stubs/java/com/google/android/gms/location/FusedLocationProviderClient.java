/*
 * Stand-in for Google Play services' FusedLocationProviderClient (see LocationServices): answers
 * from the platform's LocationManager. requestLocationUpdates listens to the providers the
 * request's priority calls for (high accuracy: gps and network; balanced and low power: network;
 * no power: passive), first delivers the newest last known location of those providers, then
 * each update, no closer together than the request's fastest interval, to the LocationCallback
 * on the given Looper. Without location permission the returned Task fails with the
 * SecurityException.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderClient {
    private final LocationManager mManager;
    private final Map<LocationCallback, LocationListener> mListeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        if (looper == null) {
            looper = Looper.myLooper();
        }
        if (looper == null) {
            return Tasks.forException(new IllegalStateException("no Looper on this thread"));
        }
        removeLocationUpdates(callback);

        final long fastest = request.getFastestInterval();
        LocationListener listener = new LocationListener() {
            private long mLastDelivery = -1;

            @Override
            public void onLocationChanged(Location location) {
                long now = SystemClock.elapsedRealtime();
                if (mLastDelivery >= 0 && now - mLastDelivery < fastest) {
                    return;
                }
                mLastDelivery = now;
                callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
            }
        };

        try {
            Location last = null;
            for (String provider : providersFor(request.getPriority())) {
                if (!mManager.isProviderEnabled(provider)) {
                    continue;
                }
                Location known = mManager.getLastKnownLocation(provider);
                if (known != null && (last == null || known.getTime() > last.getTime())) {
                    last = known;
                }
                mManager.requestLocationUpdates(provider, request.getInterval(), 0f, listener, looper);
            }
            mListeners.put(callback, listener);
            if (last != null) {
                final Location first = last;
                final LocationListener registered = listener;
                new Handler(looper).post(() -> {
                    if (mListeners.get(callback) == registered) {
                        registered.onLocationChanged(first);
                    }
                });
            }
        } catch (SecurityException e) {
            mManager.removeUpdates(listener);
            return Tasks.forException(e);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = mListeners.remove(callback);
        if (listener != null) {
            mManager.removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }

    /**
     * Picks platform LocationManager providers by priority: high accuracy uses gps and network, no
     * power uses passive, and balanced, low power or any other value uses network alone. The real
     * Play services client does not map priorities to these providers; it computes fused fixes
     * inside Play services.
     */
    private static List<String> providersFor(int priority) {
        switch (priority) {
            case LocationRequest.PRIORITY_HIGH_ACCURACY:
                return Arrays.asList(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER);
            case LocationRequest.PRIORITY_NO_POWER:
                return Collections.singletonList(LocationManager.PASSIVE_PROVIDER);
            default:
                return Collections.singletonList(LocationManager.NETWORK_PROVIDER);
        }
    }
}
