package com.nortalia.android.activities;

import app.ui.dialog.DistancePickerDialogFragment;

/**
 * Links the distance picker back to the click listener that opened it.
 */
public class DistanceCallback implements DistancePickerDialogFragment.DistancePickerListener {

    private final DistanceClickListener clickListener;

    public DistanceCallback(DistanceClickListener clickListener) {

        this.clickListener = clickListener;
    }

}
