/*
 * JobScheduler entry point that runs a SyncTask off the job's thread and reports the outcome
 * through jobFinished. Two boolean extras from the job's PersistableBundle configure the task. The
 * first-login flag both forces a full sync and bypasses the global sync-disabled switch.
 */
package com.nortalia.android.services;


import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.PersistableBundle;

import app.sync.SyncTask;

import app.util2.TraceLog;

public class SyncJobService extends JobService {
    /**
     * Both keys are prefixed with SyncTask's class name, so whoever schedules this job must use
     * these same constants.
     */
    public static final String EXTRA_IS_FIRST_LOGIN_SYNC = SyncTask.class.getName() + ".EXTRA_IS_FIRST_LOGIN_SYNC";
    public static final String EXTRA_SKIP_TIME_BETWEEN_VERIFICATION = SyncTask.class.getName() + ".EXTRA_SKIP_TIME_BETWEEN_VERIFICATION";
    public SyncTask syncTask;

    @Override
    public boolean onStartJob(final JobParameters params) {
        PersistableBundle extras = params.getExtras();
        boolean firstLoginSync = extras.getBoolean(EXTRA_IS_FIRST_LOGIN_SYNC, false);
        boolean skipTiming = extras.getBoolean(EXTRA_SKIP_TIME_BETWEEN_VERIFICATION, false);
        // Returning false tells JobScheduler there is no pending work. Only a first-login sync
        // runs while sync is disabled.
        if (TraceLog.isSyncDisabled() && !firstLoginSync) {
            return false;
        } else {
            syncTask = new SyncTask(this) {
                @Override
                public void onPostExecute(Boolean o) {
                    Boolean result = (Boolean) o;
                    // A false result asks JobScheduler to reschedule: a result of false gives
                    // wantsReschedule true, and a result of true ends the job for good.
                    jobFinished(params, !result);
                }
            };
            // A first-login sync always ignores the throttle, whatever the extra says.
            if (firstLoginSync) {
                skipTiming = true;
            }
            syncTask.fullSyncRequired = firstLoginSync;
            syncTask.ignoreThrottle = skipTiming;
            syncTask.execute();
            // Returning true keeps the job alive until jobFinished is called from onPostExecute.
            return true;
        }
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Cancels the running task and returns true, which asks JobScheduler to reschedule the
        // stopped job.
        if (syncTask != null) {
            syncTask.cancel(true);
        }
        return true;
    }
}
