/*
 * Forwards a click to the run service's pauseActivity with false; when the activity has no
 * runService set, the click is dropped.
 */
package app.listeners;

import android.view.View;

import com.nortalia.android.activities.FitnessActivityActivity;
import com.nortalia.android.services.RunService;

public final class ServiceSaveClickListener implements View.OnClickListener {
    public final FitnessActivityActivity activity;

    public ServiceSaveClickListener(FitnessActivityActivity act) {
        this.activity = act;
    }

    @Override
    public final void onClick(View v) {
        RunService runService = activity.runService;
        if (runService != null) runService.pauseActivity(false);
    }
}
