package com.nortalia.android.activities;

import app.ui.dialog.ShoesLinkDialogFragment;

/**
 * Callback for the link dialog; it keeps a reference back to the listener that opened it.
 */
public class ImportDialogCallback implements ShoesLinkDialogFragment.ShoesLinkCallback {

    public final ImportActivitiesClickListener clickListener;

    public ImportDialogCallback(final ImportActivitiesClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
