/*
 * Opens the text dialog for adding a new label to the share image. LabelTextListener receives the
 * result and creates the label.
 */
package com.nortalia.android.activities;

import android.view.View;

import app.ui.dialog.CustomTextDialogFragment;

public class AddLabelClickListener implements View.OnClickListener {
    public final FitnessActivityShareActivity activity;

    public AddLabelClickListener(FitnessActivityShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        LabelTextListener listener = new LabelTextListener(this);
        CustomTextDialogFragment customTextDialogFragment = new CustomTextDialogFragment();
        customTextDialogFragment.listener = listener;
        customTextDialogFragment.initialText = "";
        // The initial size is in sp, because LabelTextListener applies the saved size with
        // COMPLEX_UNIT_SP.
        customTextDialogFragment.initialValue = 18f;
        customTextDialogFragment.show(activity.getSupportFragmentManager(), "TAG_CUSTOM_TEXT_DIALOG_FRAGMENT");
    }
}
