/*
 * Measures the time from startTime until a fetched document has been turned into a SyncRecord by
 * SyncTask.parseActivity. A failure at either the read or the parse stage ends silently.
 */
package com.nortalia.android.activities;

import android.os.SystemClock;

import androidx.annotation.NonNull;

import app.data.model.SyncRecord;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import app.sync.SyncTask;
import com.google.firebase.firestore.DocumentSnapshot;

public class ResultTimingListener implements OnCompleteListener<DocumentSnapshot> {
    public final TestActivity activity;
    public final long startTime;

    public ResultTimingListener(TestActivity activity, long startTime) {
        this.activity = activity;
        this.startTime = startTime;
    }

    @Override
    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
        if (task.isSuccessful()) {
            // The parse listener is registered with the activity, so the Tasks API drops it if the
            // activity stops first.
            SyncTask.parseActivity(task.getResult()).addOnCompleteListener(activity, new OnCompleteListener<SyncRecord>() {
                @Override
                public void onComplete(@NonNull Task<SyncRecord> task) {
                    if (task.isSuccessful()) {
                        SyncRecord syncRecord = task.getResult();
                        long stopTime = SystemClock.elapsedRealtime();
                        // startTime must also come from SystemClock.elapsedRealtime, or this
                        // difference means nothing. For example, a startTime of 1000 and a
                        // stopTime of 1450 give 450 ms.
                        long elapsedTime = stopTime - startTime;
                    }
                }
            });
        }
    }
}
