/*
 * Each of four buttons starts one asynchronous request and hands its result to a listener from
 * app.listeners. The Firestore and account tasks register their listeners with this activity, so
 * those callbacks are removed when it stops. The activity read passes a start time taken just
 * before the request so its listener can report the elapsed time. Reads go under the signed-in
 * account's document, and the weather request uses the newest position any enabled provider has,
 * if location permission is granted.
 */
package com.nortalia.android.activities;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.nortalia.android.R;

import app.data.model.SyncRecord;
import app.listeners.BaseActivity;
import app.listeners.DocumentReadListener;
import app.listeners.TestCompletionListener;
import app.listeners.TestStatusListener;
import app.util2.CloudFunctionApi;

/**
 * Developer screen that runs single back-end round trips and reports them: reading the user's
 * document, timing the read and parse of the latest activity, reloading the account and fetching
 * the weather for the last known position.
 */
public class TestActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_test);
        setupToolbar(R.string.g_test);

        findViewById(R.id.mbtn_test_read_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the whole user document once; the activity-scoped listener is dropped when
                // the screen stops.
                userDocument().get().addOnCompleteListener(TestActivity.this, new DocumentReadListener(TestActivity.this));
            }
        });

        findViewById(R.id.mbtn_test_read_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Newest activity by startTimestamp; null when the profile has no activities.
                SyncRecord latest = userProfile.getActivities().where()
                    .sort("startTimestamp", io.realm.Sort.DESCENDING).findFirst();
                if (latest == null) {
                    Toast.makeText(TestActivity.this, R.string.g_msg_no_activity, Toast.LENGTH_LONG).show();
                    return;
                }
                // elapsedRealtime is monotonic, so wall-clock changes during the request do not
                // skew the measured time.
                long startTime = SystemClock.elapsedRealtime();
                // The document id is the activity's uuid under the user's activities collection.
                userDocument().collection("activities").document(latest.getUuid()).get()
                    .addOnCompleteListener(TestActivity.this, new ResultTimingListener(TestActivity.this, startTime));
            }
        });

        findViewById(R.id.mbtn_test_reload_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refreshes the signed-in account from the server; the status listener reports the
                // outcome.
                account.reload().addOnCompleteListener(TestActivity.this, new TestStatusListener(TestActivity.this));
            }
        });

        findViewById(R.id.mbtn_test_weather).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Location location = lastKnownLocation();
                // Without permission or any cached fix there is nothing to query, so a toast is
                // shown instead.
                if (location == null) {
                    Toast.makeText(TestActivity.this, R.string.g_msg_no_location, Toast.LENGTH_LONG).show();
                    return;
                }
                CloudFunctionApi.getWeather(TestActivity.this, location.getLatitude(), location.getLongitude(),
                    new TestCompletionListener(TestActivity.this));
            }
        });
    }

    public final DocumentReference userDocument() {
        // Path users/<uid>, where uid is the signed-in account's.
        return FirebaseFirestore.getInstance().collection("users").document(account.getUid());
    }

    /** The most recent position any provider has, or null without location permission. */
    public final Location lastKnownLocation() {
        // Without fine-location permission getLastKnownLocation would throw a SecurityException,
        // so null is returned first.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // Only enabled providers are asked, and the fix with the latest time wins: a GPS fix at
        // time 100 and a network fix at time 120 give the network one.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }
}
