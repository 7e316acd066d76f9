/*
 * Forwards a click to the run service's startNextPhase, doing nothing while the activity's
 * runService field is null.
 */
package app.listeners;

import android.view.View;

import com.nortalia.android.activities.FitnessActivityActivity;
import com.nortalia.android.services.RunService;

public final class ServiceStopClickListener implements View.OnClickListener {
    public final FitnessActivityActivity activity;

    public ServiceStopClickListener(FitnessActivityActivity act) {
        this.activity = act;
    }

    @Override
    public final void onClick(View v) {
        RunService runService = activity.runService;
        if (runService != null) {
                runService.startNextPhase();
        }
    }
}
