package com.nortalia.android.activities;

import android.view.View;

import app.data.model.UserProfile;
import app.ui.dialog.CaloriesDialogFragment;
import app.data.model.SyncRecord;

/**
 * Opens the calories dialog with the user's profile and editedActivity, not the stored record.
 */
public class CaloriesClickListener implements View.OnClickListener {

    private final FitnessActivityEditActivity activity;

    public CaloriesClickListener(FitnessActivityEditActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(View view) {

        CaloriesSelectionListener caloriesListener = new CaloriesSelectionListener(this);

        UserProfile userProfile = activity.user;

        // Passes the live editedActivity, so the dialog sees edits not yet saved.
        SyncRecord fitnessActivity = activity.editedActivity;

        CaloriesDialogFragment caloriesDialogFragment = new CaloriesDialogFragment();
        caloriesDialogFragment.listener = caloriesListener;
        caloriesDialogFragment.userProfile = userProfile;
        caloriesDialogFragment.activityData = fitnessActivity;

        caloriesDialogFragment.j(activity.getSupportFragmentManager(), "0");
    }
}
