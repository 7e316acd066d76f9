package com.nortalia.android.activities;

import app.ui.dialog.CaloriesDialogFragment;

/**
 * Links the calories dialog back to the click listener that opened it.
 */
public class CaloriesSelectionListener implements CaloriesDialogFragment.CaloriesListener {

    public final CaloriesClickListener clickListener;
    /** clickListener under the name that the dialog code reads it by. */
    public final CaloriesClickListener this$1;

    public CaloriesSelectionListener(CaloriesClickListener clickListener) {

        this.clickListener = clickListener;
        this.this$1 = clickListener;
    }

}
