/*
 * Handles each batch of location fixes for the main screen. Every fix in the batch is applied in
 * order, so the last fix ends up in the activity's coordinates and timestamp; the map camera is
 * centred once, and while sharing is on the position is written to the database at most every 15
 * seconds. The last fix then drives the camera listener, a weather refresh at most every 15
 * minutes while the activity is resumed, and an update of the stored approximate location once it
 * moves past the threshold. Finally the best accuracy in the batch picks the GPS signal chip icon.
 */
package com.nortalia.android.activities;

import android.location.Location;
import android.os.RemoteException;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import com.nortalia.android.R;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import app.model2.PriceRange;
import com.google.android.gms.tasks.OnFailureListener;
import app.util2.AppUtils;
import app.util2.CloudFunctionApi;

import java.time.Instant;
import java.util.HashMap;

/**
 * Holds no state of its own; every throttle time and flag it reads or writes lives on the
 * activity.
 */
public class LocationUpdateCallback extends LocationCallback {

    public final MainActivity activity;

    public LocationUpdateCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {

        // A null result returns before anything runs, so the signal chip keeps its previous icon.
        if (locationResult == null) {
            return;
        }

        // Starting at Double.MAX_VALUE lets any real accuracy replace it; worstAccuracy is only
        // used later to tell whether any fix reported an accuracy.
        double bestAccuracy = Double.MAX_VALUE;
        double worstAccuracy = 0;

        Location location = null;
        for (Location l : locationResult.getLocations()) {

            location = l;

            // Update UI with location data
            if (activity.googleMap != null && !activity.gpsFixPending) {
                // The flag is set before moving, so within this class only the first fix after it
                // is cleared centres the camera, at zoom 15.5 with no tilt and no bearing.
                activity.gpsFixPending = true;
                LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
                CameraUpdate cameraMove = CameraUpdateFactory.newCameraPosition(new CameraPosition(position, 15.5f, 0f, 0f));
                activity.googleMap.moveCamera(cameraMove);
            }

            if (location.hasAccuracy()) {
                if (location.getAccuracy() < bestAccuracy) {
                    bestAccuracy = location.getAccuracy();
                }
                if (location.getAccuracy() > worstAccuracy) {
                    worstAccuracy = location.getAccuracy();
                }
            }

            activity.latitude = location.getLatitude();
            activity.longitude = location.getLongitude();
            // Nanoseconds divided by 1000000 gives milliseconds since boot, e.g. 5000000000 ns
            // becomes 5000, the clock of SystemClock.elapsedRealtime that the freshness checks use.
            activity.locationTimestamp = location.getElapsedRealtimeNanos() / 1000000;

            // weatherTimestamp holds the last share time here. The 15000 threshold is in the same
            // millisecond unit as locationTimestamp.
            if (activity.locationSharingEnabled && activity.sharedLocationId != null && activity.locationTimestamp - activity.lastLocationCheckTime > 15000) {
                // The check time advances before the write is sent, so a failed write is not
                // retried until another 15 seconds have passed.
                activity.lastLocationCheckTime = activity.locationTimestamp;
                DatabaseReference usersRef = FirebaseDatabase.getInstance().getReference();
                HashMap<String, Object> obj = new HashMap<>();
                obj.put("ic", true);

                HashMap<String, Object> coordinatesObj = new HashMap<>();
                coordinatesObj.put("lat", activity.latitude);
                coordinatesObj.put("lon", activity.longitude);
                obj.put("cl", coordinatesObj);

                // The write replaces the whole node users/<userId>/as/<sharedLocationId> with ic
                // true and cl holding lat and lon; a failure is only printed.
                usersRef.child("users").child(activity.userProfile.getUserId()).child("as").child(activity.sharedLocationId).setValue(obj).addOnFailureListener(activity, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        e.printStackTrace();
                    }
                });
            }

        }

        // Only the last fix of the batch reaches the camera listener.
        if (location != null && activity.mapCameraListener != null) {
            activity.mapCameraListener.onLocationChanged(location);
        }

        if (location != null) {
            boolean isResumed = activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
            Instant now = Instant.now();
            long millis = now.toEpochMilli();

            // Zero means the in-memory time is unset, so it is seeded from the stored profile
            // before the interval check.
            if (activity.lastUpdateTime == 0L) {
                activity.lastUpdateTime = activity.userProfile.getLastUpdateTime();
            }

            // 15 * 60 * 1000 is 900000 ms; e.g. lastUpdateTime 1000000 and now 1900000 gives
            // exactly 900000, so the refresh runs. Setting lastUpdateTime before the call keeps
            // later fixes from starting more requests while this one is pending.
            if (isResumed && (millis - activity.lastUpdateTime) >= (15 * 60 * 1000)) {
                activity.lastUpdateTime = millis;
                CloudFunctionApi.getWeather(activity, location.getLatitude(), location.getLongitude(), new CloudFunctionApi.WeatherCallback() {
                    @Override
                    public void onWeatherLoaded(PriceRange weather) {
                        // The callback can arrive after the realm is closed; in that case nothing
                        // is written and updateWeather is not called.
                        if (!activity.realm.isClosed()) {
                            if (weather != null) {
                                // On success the time is overwritten with the completion time and
                                // saved to the profile together with the six price and quantity
                                // values in one transaction.
                                activity.lastUpdateTime = Instant.now().toEpochMilli();
                                activity.realm.beginTransaction();
                                activity.userProfile.setLastUpdateTime(activity.lastUpdateTime);
                                activity.userProfile.setMinPrice(weather.minPrice);
                                activity.userProfile.setMaxPrice(weather.maxPrice);
                                activity.userProfile.setMaxQuantity(weather.maxQuantity);
                                activity.userProfile.setMinQuantity(weather.minQuantity);
                                activity.userProfile.setAveragePrice(weather.averagePrice);
                                activity.userProfile.setTotalQuantity(weather.totalQuantity);
                                activity.realm.commitTransaction();
                            }
                            // Called even when weather is null, as long as the realm is open.
                            activity.updateWeather();
                        }
                    }
                });
            }

            float[] results = new float[3];
            // distanceBetween puts the distance in metres in results[0]; the other two slots
            // receive bearings, which are not used.
            Location.distanceBetween(activity.userProfile.getApproxLatitude(), activity.userProfile.getApproxLongitude(), location.getLatitude(), location.getLongitude(), results);
            double distance = results[0];

            // Once the fix is farther than the threshold, the approximate coordinates are replaced
            // with roundTo(…, 2) values and locationSynced is set to false.
            if (distance > activity.approxLocationThreshold) {
                activity.realm.beginTransaction();
                activity.userProfile.setApproxLatitude(AppUtils.roundTo(location.getLatitude(), 2));
                activity.userProfile.setApproxLongitude(AppUtils.roundTo(location.getLongitude(), 2));
                activity.userProfile.setLocationSynced(false);
                activity.realm.commitTransaction();
            }

        }

        // worstAccuracy stays 0 when no fix in the batch had an accuracy, which selects the
        // zero-bar icon; an accuracy of exactly 0 also does.
        if (bestAccuracy != 0 && worstAccuracy != 0) {
            // Accuracy is in metres and lower is better; e.g. accuracies 8 and 25 give best 8 and
            // four bars, while a best of 31 gives one bar.
            if (bestAccuracy <= 10) {
                activity.gpsSignalChip.setChipIconResource(R.drawable.ic_signal_cellular_4_bar);
            } else if (bestAccuracy <= 20) {
                activity.gpsSignalChip.setChipIconResource(R.drawable.ic_signal_cellular_3_bar);
            } else if (bestAccuracy <= 30) {
                activity.gpsSignalChip.setChipIconResource(R.drawable.ic_signal_cellular_2_bar);
            } else {
                activity.gpsSignalChip.setChipIconResource(R.drawable.ic_signal_cellular_1_bar);
            }
        } else {
            activity.gpsSignalChip.setChipIconResource(R.drawable.ic_signal_cellular_0_bar);
        }
    }

}
