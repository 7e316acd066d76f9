// Stand-in for Firebase data transport's upload job service (not on the class path) that
// app/callbacks/MultiTaskRunnable finishes; not used by the app's jobs. There are no events to
// upload, so each job is done at once.
package com.google.android.datatransport.runtime.scheduling.jobscheduling;

import android.app.job.JobParameters;
import android.app.job.JobService;

public class JobInfoSchedulerService extends JobService {
    /** The extra key of a job's attempt number. */
    public static int a;

    @Override
    public boolean onStartJob(JobParameters params) {
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
