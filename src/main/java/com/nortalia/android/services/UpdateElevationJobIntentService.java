/*
 * Background worker that recomputes elevations for one stored record, identified by its uuid
 * extra. It zeroes the elevation of every viewport in every workout session of the matching
 * SyncRecord in one transaction. It then fetches fresh elevations, finishes route processing, and
 * broadcasts ACTION_FINISHED in-process with EXTRA_STATUS.
 */
package com.nortalia.android.services;


import android.content.Intent;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import io.realm.Realm;

import app.data.model.SyncRecord;
import app.data.model.UserProfile;
import app.data.model.Viewport;
import app.data.model.WorkoutSession;

import app.util2.AppLogger;
import app.util2.AppUtils;
import app.util2.RouteMapUtils;

public class UpdateElevationJobIntentService extends JobIntentService {
    public static final String EXTRA_ACTIVITY_UUID = UpdateElevationJobIntentService.class.getName() + ".EXTRA_ACTIVITY_UUID";
    public static final String ACTION_FINISHED = UpdateElevationJobIntentService.class.getName() + ".ACTION_FINISHED";
    public static final String EXTRA_STATUS = UpdateElevationJobIntentService.class.getName() + ".EXTRA_STATUS";
    /**
     * Reassigned at the start of every onHandleWork call.
     */
    public LocalBroadcastManager broadcastManager;

    @Override
    public void onHandleWork(Intent intent) {
        String sessionUUID = intent.getStringExtra(EXTRA_ACTIVITY_UUID);
        // A LocalBroadcastManager only reaches receivers registered in this app's process.
        broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());

        if (sessionUUID != null) {
            boolean success = true;
            Realm realm = AppUtils.openUserRealm();
            try {
                UserProfile userProfile = AppUtils.getUserProfile(realm);
                SyncRecord syncRecord = userProfile.getSyncRecords().where()
                        .equalTo("uuid", sessionUUID)
                        .findFirst();
                if (syncRecord != null) {
                    realm.beginTransaction();
                    // Reset all stored elevations before they are requested again
                    for (WorkoutSession workoutSession : syncRecord.getWorkoutSessions()) {
                        for (Viewport viewport : workoutSession.getViewports()) {
                            viewport.setElevation(0.0);
                        }
                    }
                    // The zeroing is committed before fetching begins. If the fetch or route
                    // processing later throws, the elevations stay at zero and the status is
                    // reported as false.
                    realm.commitTransaction();

                    // Both calls share the open realm and the managed record. Fetching must come
                    // before route processing, and both must finish before the finally block
                    // closes the realm.
                    RouteMapUtils.fetchElevations(this, realm, syncRecord);
                    RouteMapUtils.finishRouteProcessing(realm, userProfile, syncRecord);
                }
            } catch (Exception e) {
                success = false;
                AppLogger.logError(e);
            } finally {
                realm.close();
            }

            // ACTION_FINISHED is sent with EXTRA_STATUS true even when no record matched, and false
            // when an exception was logged. Only a null uuid sends nothing.
            if (broadcastManager != null) {
                Intent resultIntent = new Intent(ACTION_FINISHED);
                resultIntent.putExtra(EXTRA_STATUS, success);
                broadcastManager.sendBroadcast(resultIntent);
            }
        }
    }
}
