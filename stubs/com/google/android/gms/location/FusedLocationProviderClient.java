// Stand-in for Play services location (not served): hands on to Android's LocationManager, so
// positions come from its providers (which Robolectric can feed).
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves positions from Android's LocationManager rather than a fused provider: the last location
 * is read from every provider, and each update request registers one LocationListener per chosen
 * provider, kept in a static map by callback so a later request or removal with that callback
 * unregisters them.
 */
public class FusedLocationProviderClient {

    /** One listener set per callback, shared by every client of the process as Play services does. */
    private static final Map<LocationCallback, List<LocationListener>> LISTENERS = new HashMap<>();

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private LocationManager manager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest last-known position of the providers, or null when none has one. */
    @SuppressLint("MissingPermission")
    public Task<Location> getLastLocation() {
        LocationManager manager = manager();
        Location best = null;
        if (manager != null) {
            for (String provider : manager.getAllProviders()) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null
                        || location.getElapsedRealtimeNanos() > best.getElapsedRealtimeNanos()
                        || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        }
        return Tasks.forResult(best);
    }

    /**
     * Listens to the providers that suit the priority (GPS for high accuracy, else network, with
     * GPS as fallback) and passes each position on as a one-position LocationResult on the looper.
     */
    @SuppressLint("MissingPermission")
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback,
            Looper looper) {
        // A new request with a callback already in use first drops that callback's listeners, so
        // it replaces them rather than adding more.
        removeListeners(callback);
        LocationManager manager = manager();
        if (manager == null) {
            return Tasks.forResult(null);
        }
        Looper target = looper != null ? looper : Looper.myLooper();
        if (target == null) {
            throw new IllegalStateException("Can't create handler inside thread that has not called Looper.prepare()");
        }
        List<String> providers = new ArrayList<>();
        List<String> all = manager.getAllProviders();
        if (request.getPriority() == Priority.PRIORITY_HIGH_ACCURACY && all.contains(LocationManager.GPS_PROVIDER)) {
            providers.add(LocationManager.GPS_PROVIDER);
        } else if (request.getPriority() == Priority.PRIORITY_PASSIVE && all.contains(LocationManager.PASSIVE_PROVIDER)) {
            providers.add(LocationManager.PASSIVE_PROVIDER);
        } else if (all.contains(LocationManager.NETWORK_PROVIDER)) {
            providers.add(LocationManager.NETWORK_PROVIDER);
            if (all.contains(LocationManager.GPS_PROVIDER)) {
                providers.add(LocationManager.GPS_PROVIDER);
            }
        } else if (all.contains(LocationManager.GPS_PROVIDER)) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        List<LocationListener> listeners = new ArrayList<>();
        for (String provider : providers) {
            LocationListener listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            // Uses the request's minimum update interval as LocationManager's time interval with
            // no distance limit; the request's interval and waitForAccurateLocation are not passed
            // on.
            manager.requestLocationUpdates(provider, request.getMinUpdateIntervalMillis(), 0f, listener, target);
            listeners.add(listener);
        }
        synchronized (LISTENERS) {
            LISTENERS.put(callback, listeners);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        removeListeners(callback);
        return Tasks.forResult(null);
    }

    private void removeListeners(LocationCallback callback) {
        List<LocationListener> listeners;
        synchronized (LISTENERS) {
            listeners = LISTENERS.remove(callback);
        }
        LocationManager manager = manager();
        if (listeners != null && manager != null) {
            for (LocationListener listener : listeners) {
                manager.removeUpdates(listener);
            }
        }
    }

    // Short names under which the app's code calls the same members.
    public Task<Void> g(LocationRequest request, final LocationCallback callback, Looper looper) {
        return requestLocationUpdates(request, callback, looper);
    }

    public Task<Void> f(LocationCallback callback) {
        return removeLocationUpdates(callback);
    }

    public Task<Location> e() {
        return getLastLocation();
    }
}
