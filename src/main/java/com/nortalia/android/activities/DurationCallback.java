package com.nortalia.android.activities;

import app.ui.dialog.DurationPickerDialogFragment;

/**
 * Links the duration picker back to the click listener that opened it.
 */
public class DurationCallback implements DurationPickerDialogFragment.DurationPickerListener {

    private final DurationClickListener clickListener;

    public DurationCallback(DurationClickListener clickListener) {

        this.clickListener = clickListener;
    }


}
