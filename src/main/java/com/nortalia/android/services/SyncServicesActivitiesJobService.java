/*
 * Runs a SessionSyncTask as a JobScheduler job, using the same pattern as SyncJobService but with
 * no extras. The sync-disabled switch has no exception here.
 */
package com.nortalia.android.services;

import android.app.job.JobParameters;
import android.app.job.JobService;

import app.sync.SessionSyncTask;

import app.util2.TraceLog;

public class SyncServicesActivitiesJobService extends JobService {
    public SessionSyncTask syncTask;

    @Override
    public boolean onStartJob(final JobParameters params) {
        if (TraceLog.isSyncDisabled()) {
            return false;
        } else {
            syncTask = new SessionSyncTask(this) {
                @Override
                public void onPostExecute(Boolean o) {
                    Boolean result = (Boolean) o;
                    // A false result reschedules the job, and true completes it.
                    jobFinished(params, !result);
                }
            };
            syncTask.execute();
            return true;
        }
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        if (syncTask != null) {
            syncTask.cancel(true);
        }
        return true;
    }
}
