package com.nortalia.android.activities;

import app.ui.dialog.CaloriesDialogFragment;

/**
 * Links the calories dialog back to the click listener that opened it.
 */
public class CaloriesSelectionListener implements CaloriesDialogFragment.CaloriesListener {

    private final CaloriesClickListener clickListener;

    public CaloriesSelectionListener(CaloriesClickListener clickListener) {

        this.clickListener = clickListener;
    }

}
