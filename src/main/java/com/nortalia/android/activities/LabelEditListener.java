/*
 * Applies the dialog's answer to the label that a LabelClickListener opened it for. Saving
 * replaces the label's text and size, and deleting removes the label from flShare.
 */
package com.nortalia.android.activities;

import app.ui.dialog.CustomTextDialogFragment;

public class LabelEditListener implements CustomTextDialogFragment.CustomTextListener {

    public final LabelClickListener labelClickListener;

    public LabelEditListener(LabelClickListener labelClickListener) {
        this.labelClickListener = labelClickListener;
    }

    @Override
    public void onTextSaved(String newText, float textSize) {
        labelClickListener.label.setText(newText);
        // The single-argument setTextSize takes sp, which matches the sp value the dialog was
        // given.
        labelClickListener.label.setTextSize(textSize);
    }

    @Override
    public void onTextDeleted() {
        labelClickListener.textListener.clickListener.activity.binding.flShare
                .removeView(labelClickListener.label);
    }

}
