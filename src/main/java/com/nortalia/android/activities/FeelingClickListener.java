/*
 * Opens the feeling dialog on a click. The dialog is seeded with the edited record's feeling and
 * sensations and gets a FeelingCallback that keeps a path back to this listener and its activity.
 */
package com.nortalia.android.activities;

import android.view.View;

import app.ui.dialog.FeelingDialogFragment;

public class FeelingClickListener implements View.OnClickListener {

    public final FitnessActivityEditActivity activity;
    /** activity under the name that the dialog code reads it by. */
    public final FitnessActivityEditActivity this$0;

    public FeelingClickListener(FitnessActivityEditActivity activity) {

        this.activity = activity;
        this.this$0 = activity;
    }

    @Override
    public void onClick(View view) {

        FeelingCallback callback = new FeelingCallback(FeelingClickListener.this);

        // Both values are read at click time, so a reopened dialog starts from whatever
        // editedActivity holds then.
        long feeling = activity.editedActivity.getFeeling();

        long sensations = activity.editedActivity.getSensations();

        FeelingDialogFragment dialog = new FeelingDialogFragment();
        dialog.listener = callback;
        dialog.sentiment = feeling;
        dialog.sensations = sensations;
        dialog.show(activity.getSupportFragmentManager(), "TAG_FEELING");
    }
}
