package com.nortalia.android.activities;

import android.view.View;

import app.ui.dialog.FeelingDialogFragment;

/**
 * Opens the feeling dialog seeded with the activity's current feeling and sensations.
 */
public class FeelingClickListener implements View.OnClickListener {

    private final FitnessActivityEditActivity activity;

    public FeelingClickListener(FitnessActivityEditActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(View view) {

        FeelingCallback callback = new FeelingCallback(FeelingClickListener.this);

        // Values come from editedActivity, so unsaved picks are the starting point.
        long feeling = activity.editedActivity.getFeeling();

        long sensations = activity.editedActivity.getSensations();

        FeelingDialogFragment dialog = new FeelingDialogFragment();
        dialog.listener = callback;
        dialog.feeling = feeling;
        dialog.sensations = sensations;
        dialog.j(activity.getSupportFragmentManager(), "TAG_FEELING");
    }
}
