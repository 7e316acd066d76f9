/*
 * Applies a gender dialog choice: it shows the label, stores a 1-based index in the activity and
 * closes the dialog.
 */
package com.nortalia.android.activities.auth;

import android.content.DialogInterface;

public class GenderDialogClickListener implements DialogInterface.OnClickListener {

    public final GenderClickListener clickListener;

    public GenderDialogClickListener(GenderClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        clickListener.activity.genderInput.setText(clickListener.genders[which]);
        // Stored plus one so that 0 stays free for "not chosen"; picking item 0 stores 1.
        clickListener.activity.genderIndex = which + 1;
        dialogInterface.dismiss();
    }

}
