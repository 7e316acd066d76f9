/*
 * Opens the duration picker on a click, seeded with the edited record's duration in seconds, and
 * wires a DurationCallback to store the result.
 */
package com.nortalia.android.activities;

import android.view.View;

import app.ui.dialog.DurationPickerDialogFragment;

public class DurationClickListener implements View.OnClickListener {

    final FitnessActivityEditActivity activity;

    public DurationClickListener(FitnessActivityEditActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(View view) { // Duration

        // The record holds milliseconds, and integer division drops the remainder, so 1,800,999 ms
        // seeds 1800 s.
        long currentDuration = activity.editedActivity.getDuration() / 1000L;

        DurationCallback callback = new DurationCallback(DurationClickListener.this);
        DurationPickerDialogFragment dialog = new DurationPickerDialogFragment();
        dialog.listener = callback;
        dialog.durationSeconds = currentDuration;
        dialog.show(activity.getSupportFragmentManager(), "TAG_DURATION_PICKER");
    }
}
