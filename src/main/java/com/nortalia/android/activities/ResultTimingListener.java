package com.nortalia.android.activities;

import android.os.SystemClock;

import androidx.annotation.NonNull;

import app.data.model.SyncRecord;
import pc.c_2;
import pc.g_2;
import app.sync.SyncTask;

/**
 * startTime must come from SystemClock.elapsedRealtime(), the same clock read at stop. Wall-clock
 * values would give meaningless differences.
 */
public class ResultTimingListener implements c_2<wf.f_2> {
    public final TestActivity activity;
    public final long startTime;

    public ResultTimingListener(TestActivity activity, long startTime) {
        this.activity = activity;
        this.startTime = startTime;
    }

    @Override
    public void a(@NonNull g_2<wf.f_2> task) {
        if (task.u()) {
            SyncTask.parseActivity(task.q()).c(activity, new c_2<SyncRecord>() {
                @Override
                public void a(@NonNull g_2<SyncRecord> task) {
                    if (task.u()) {
                        SyncRecord syncRecord = task.q();
                        long stopTime = SystemClock.elapsedRealtime();
                        // For example, a start of 120000 and a stop of 120450 give 450 ms.
                        long elapsedTime = stopTime - startTime;
                    }
                }
            });
        }
    }
}
