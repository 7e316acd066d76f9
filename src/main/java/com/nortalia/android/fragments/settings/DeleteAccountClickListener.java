/*
 * Opens the account deactivation and deletion dialog for an AccountPreferenceFragment, giving it
 * the fragment's profile and two listeners bound to this click listener.
 */
package com.nortalia.android.fragments.settings;

import androidx.preference.Preference;

import app.ui.dialog.DisableAccountDialogFragment;

import app.data.model.UserProfile;

public class DeleteAccountClickListener implements Preference.OnPreferenceClickListener {

    /**
     * Both fields hold the same fragment passed to the constructor.
     */
    public final AccountPreferenceFragment fragment;
    /** fragment under the name that the dialog code reads it by. */
    public final AccountPreferenceFragment this$0;

    public DeleteAccountClickListener(AccountPreferenceFragment fragment) {
        this.fragment = fragment;
        this.this$0 = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // New listeners are built on each click. The cancel listener goes into the dialog's
        // disableListener slot and the confirm listener into deleteListener. userProfile is read
        // from the fragment at click time, and the dialog is shown without a tag.
        DeleteAccountConfirmListener confirmListener = new DeleteAccountConfirmListener(this);
        DeleteAccountCancelListener cancelListener = new DeleteAccountCancelListener(this);
        UserProfile userData = fragment.userData;
        DisableAccountDialogFragment dialog = new DisableAccountDialogFragment();
        dialog.userProfile = userData;
        dialog.disableListener = cancelListener;
        dialog.deleteListener = confirmListener;
        dialog.show(fragment.getFragmentManager(), null);
        return true;
    }
}
