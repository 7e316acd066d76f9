/*
 * Opens the calories dialog when the calories field is clicked. It hands the dialog the user
 * profile, the record being edited and a CaloriesSelectionListener that holds this listener, so
 * the dialog can reach back to the activity.
 */
package com.nortalia.android.activities;

import android.view.View;

import app.data.model.UserProfile;
import app.ui.dialog.CaloriesDialogFragment;
import app.data.model.SyncRecord;

public class CaloriesClickListener implements View.OnClickListener {

    public final FitnessActivityEditActivity activity;
    /** activity under the name that the dialog code reads it by. */
    public final FitnessActivityEditActivity this$0;

    public CaloriesClickListener(FitnessActivityEditActivity activity) {

        this.activity = activity;
        this.this$0 = activity;
    }

    @Override
    public void onClick(View view) {

        CaloriesSelectionListener caloriesListener = new CaloriesSelectionListener(this);

        // Both values are read at click time, so the dialog sees the record as edited so far.
        UserProfile userProfile = activity.user;

        SyncRecord fitnessActivity = activity.editedActivity;

        CaloriesDialogFragment caloriesDialogFragment = new CaloriesDialogFragment();
        caloriesDialogFragment.calorieListener = caloriesListener;
        caloriesDialogFragment.userProfile = userProfile;
        caloriesDialogFragment.activityData = fitnessActivity;

        caloriesDialogFragment.show(activity.getSupportFragmentManager(), "0");
    }
}
