/*
 * Asks for confirmation before a photo thumbnail is removed from the edit screen. Each instance
 * belongs to one thumbnail container built by addPhotoView. Cancel does nothing, and confirm hands
 * the work to a PhotoDeleteConfirmListener along with the clicked delete icon.
 */
package com.nortalia.android.activities;

import android.content.DialogInterface;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.nortalia.android.R;

public class PhotoRemoveClickListener implements View.OnClickListener {

    public final FitnessActivityEditActivity activity;

    /**
     * The thumbnail container that the confirm step removes from photoListLayout.
     */
    public final ConstraintLayout layout;

    public PhotoRemoveClickListener(FitnessActivityEditActivity activity, ConstraintLayout layout) {

        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public void onClick(View view) { // Delete

        com.google.android.material.dialog.MaterialAlertDialogBuilder alertDialogBuilder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(activity);

        String title = activity.getString(R.string.g_delete) + " " + activity.getString(R.string.g_picture);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setIcon(R.drawable.ic_warning);

        String msg = activity.getString(R.string.g_msg_confirmation_delete, activity.getString(R.string.g_picture));
        alertDialogBuilder.setMessage(msg);

        alertDialogBuilder.setNegativeButton(activity.getString(R.string.g_cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        // The clicked view is the delete icon, whose tag holds the photo's RunActivity.
        alertDialogBuilder.setPositiveButton(activity.getString(R.string.g_delete), new PhotoDeleteConfirmListener(this, view));

        alertDialogBuilder.create().show();
    }
}
