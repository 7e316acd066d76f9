/*
 * Forwards a click to the run service's resumeActivity; if the activity holds no runService at the
 * moment of the click, nothing happens.
 */
package app.listeners;

import android.view.View;

import com.nortalia.android.activities.FitnessActivityActivity;
import com.nortalia.android.services.RunService;

public final class ServicePauseClickListener implements View.OnClickListener {
    public final FitnessActivityActivity activity;

    public ServicePauseClickListener(FitnessActivityActivity act) {
        this.activity = act;
    }

    @Override
    public final void onClick(View v) {
        RunService runService = activity.runService;
        if (runService != null) runService.resumeActivity();
    }
}
