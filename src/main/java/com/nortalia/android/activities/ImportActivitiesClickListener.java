/*
 * Opens the shoes-link dialog when the import button on the shoes screen is tapped. At click time
 * it reads the screen's userProfile and the shoes' creation date and uuid, and passes them to a
 * new ShoesLinkDialogFragment. It also passes an ImportDialogCallback that points back to this
 * listener, then shows the dialog.
 */
package com.nortalia.android.activities;

import android.view.View;

import app.data.model.UserProfile;

import app.ui.dialog.ShoesLinkDialogFragment;

public class ImportActivitiesClickListener implements View.OnClickListener {

    public final ShoesActivity shoesActivity;
    /** shoesActivity under the name that the dialog code reads it by. */
    public final ShoesActivity this$0;

    public ImportActivitiesClickListener(final ShoesActivity shoesActivity) {
        this.shoesActivity = shoesActivity;
        this.this$0 = shoesActivity;
    }

    @Override
    public void onClick(final View v) {
        UserProfile realm = shoesActivity.userProfile;
        // These values are read at tap time, so a creation date picked on the screen just before
        // tapping is the one the dialog gets.
        long startMillis = shoesActivity.shoes.getCreationDate();
        String shoesUuid = shoesActivity.shoes.getUuid();
        ImportDialogCallback callback = new ImportDialogCallback(this);

        ShoesLinkDialogFragment dialogFragment = new ShoesLinkDialogFragment();
        dialogFragment.realm = realm;
        dialogFragment.startMillis = startMillis;
        dialogFragment.shoesId = shoesUuid;
        dialogFragment.linkCallback = callback;
        dialogFragment.show(shoesActivity.getSupportFragmentManager(), null);
    }
}
