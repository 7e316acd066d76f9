/*
 * Opens the text dialog for an existing label, prefilled with the label's text and size. The
 * answer goes to LabelEditListener, which edits or removes that same label.
 */
package com.nortalia.android.activities;

import android.view.View;
import android.widget.TextView;

import app.ui.dialog.CustomTextDialogFragment;

public class LabelClickListener implements View.OnClickListener {

    public final TextView label;
    public final LabelTextListener textListener;

    public LabelClickListener(LabelTextListener textListener, TextView textView) {
        this.textListener = textListener;
        this.label = textView;
    }

    @Override
    public void onClick(View v) {
        LabelEditListener listener = new LabelEditListener(this);

        String currentText = label.getText().toString();
        float textSize = label.getTextSize();
        // getTextSize returns pixels, and dividing by scaledDensity gives sp, the unit the dialog
        // and LabelEditListener work in. For example, 54 px at 3.0 gives 18 sp.
        float textSizeSp = textSize / textListener.clickListener.activity.getResources().getDisplayMetrics().scaledDensity;
        CustomTextDialogFragment customTextDialogFragment = new CustomTextDialogFragment();
        customTextDialogFragment.listener = listener;
        customTextDialogFragment.initialText = currentText;
        customTextDialogFragment.initialValue = textSizeSp;
        customTextDialogFragment.show(textListener.clickListener.activity.getSupportFragmentManager(),
                "TAG_CUSTOM_TEXT_DIALOG_FRAGMENT");
    }
}
