/*
 * Takes the duration picked in the dialog opened by DurationClickListener and applies it to the
 * activity's edited record and its duration field.
 */
package com.nortalia.android.activities;

import app.ui.dialog.DurationPickerDialogFragment;
import app.util2.AppUtils;

public class DurationCallback implements DurationPickerDialogFragment.DurationPickerListener {

    private final DurationClickListener clickListener;

    public DurationCallback(DurationClickListener clickListener) {

        this.clickListener = clickListener;
    }

    /**
     * Stores the picked duration in milliseconds and shows it formatted from seconds.
     */
    @Override
    public void onDurationChanged(long durationSeconds) {

        FitnessActivityEditActivity activity = clickListener.activity;
        // Milliseconds are what readInputs adds to the start time and divides into distance for
        // speed; for example, 1800 s becomes 1,800,000 ms.
        activity.editedActivity.setDuration(durationSeconds * 1000L);
        activity.durationInput.setText(AppUtils.formatDuration(durationSeconds));
        activity.durationLayout.setError(null);
    }
}
