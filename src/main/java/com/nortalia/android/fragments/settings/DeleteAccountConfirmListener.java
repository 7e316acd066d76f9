package com.nortalia.android.fragments.settings;

import app.ui.dialog.DisableAccountDialogFragment;

/**
 * Passed to the account dialog as its delete listener. It keeps the click listener that opened the
 * dialog.
 */
public class DeleteAccountConfirmListener implements DisableAccountDialogFragment.DeleteAccountListener {

    public final DeleteAccountClickListener clickListener;
    /** clickListener under the name that the dialog code reads it by. */
    public final DeleteAccountClickListener this$1;

    public DeleteAccountConfirmListener(DeleteAccountClickListener clickListener) {
        this.clickListener = clickListener;
        this.this$1 = clickListener;
    }
}
