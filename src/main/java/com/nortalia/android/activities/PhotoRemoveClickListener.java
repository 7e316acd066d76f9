package com.nortalia.android.activities;

import android.content.DialogInterface;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.nortalia.android.R;

/**
 * Asks for confirmation before removing a photo. The clicked view is the remove icon, whose tag
 * holds the RunActivity; layout is the wrapper removed on confirm.
 */
public class PhotoRemoveClickListener implements View.OnClickListener {

    public final FitnessActivityEditActivity activity;

    public final ConstraintLayout layout;

    public PhotoRemoveClickListener(FitnessActivityEditActivity activity, ConstraintLayout layout) {

        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public void onClick(View view) { // Delete

        j5.a_2 alertDialogBuilder = new j5.a_2(activity);

        String title = activity.getString(R.string.g_delete) + " " + activity.getString(R.string.g_picture);
        alertDialogBuilder.a.e = title;
        alertDialogBuilder.o(R.drawable.ic_warning);

        String msg = activity.getString(R.string.g_msg_confirmation_delete, activity.getString(R.string.g_picture));
        alertDialogBuilder.a.g = msg;

        alertDialogBuilder.i(activity.getString(R.string.g_cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        // Passes the clicked icon so the confirm step can read the photo from its tag.
        alertDialogBuilder.k(activity.getString(R.string.g_delete), new PhotoDeleteConfirmListener(this, view));

        alertDialogBuilder.a().show();
    }
}
