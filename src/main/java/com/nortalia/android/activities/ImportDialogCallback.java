package com.nortalia.android.activities;

import app.ui.dialog.ShoesLinkDialogFragment;

/**
 * Callback for the link dialog; it keeps a reference back to the listener that opened it.
 */
public class ImportDialogCallback implements ShoesLinkDialogFragment.ShoesLinkCallback {

    public final ImportActivitiesClickListener clickListener;
    /** clickListener under the name that the dialog code reads it by. */
    public final ImportActivitiesClickListener this$1;

    public ImportDialogCallback(final ImportActivitiesClickListener clickListener) {
        this.clickListener = clickListener;
        this.this$1 = clickListener;
    }
}
