/*
 * Opens a single-choice gender dialog from the gender field and hands the tapped item to
 * GenderDialogClickListener, which writes it back into the activity.
 */
package com.nortalia.android.activities.auth;

import android.view.View;

import com.nortalia.android.R;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class GenderClickListener implements View.OnClickListener {

    public final SignUpActivity activity;
    public final String[] genders;

    public GenderClickListener(SignUpActivity activity, String[] genders) {
        this.activity = activity;
        this.genders = genders;
    }

    @Override
    public void onClick(View view) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
        builder.setTitle(activity.getString(R.string.g_gender));
        // genderIndex is 1-based with 0 meaning unset, so a stored 2 preselects array item 1, and
        // an unset value preselects the first entry.
        int selectedIndex = (activity.genderIndex > 0) ? activity.genderIndex - 1 : 0;
        builder.setSingleChoiceItems(genders, selectedIndex, new GenderDialogClickListener(this));
        builder.create().show();
    }

}
