/*
 * Cancels any pending autoPauseTask on the run service and then runs that task at once, but only
 * while runState is -1 or 1.
 */
package app.listeners;

import android.view.View;

import com.nortalia.android.activities.FitnessActivityActivity;
import com.nortalia.android.services.RunService;

public final class ServiceResumeClickListener implements View.OnClickListener {
    public final FitnessActivityActivity activity;

    public ServiceResumeClickListener(FitnessActivityActivity act) {
        this.activity = act;
    }

    @Override
    public final void onClick(View v) {
        RunService runService = activity.runService;
        if (runService != null) {
            // Removing the posted task first keeps it from running again later; for any other
            // runState it is cancelled without running.
            if (runService.autoPauseHandler != null)
                runService.autoPauseHandler.removeCallbacks(runService.autoPauseTask);
            if(runService.runState == -1L || runService.runState == 1L) {
                runService.autoPauseTask.run();
            }
        }
    }
}
