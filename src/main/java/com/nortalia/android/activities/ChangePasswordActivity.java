/*
 * Lets a signed-in user change their password, or create one when the account has no
 * email-and-password provider yet. onCreate inflates the layout, checks that every required view
 * exists and wraps them in a binding. Then, only when a network is available, it reloads the
 * account and reads its provider list to set the three provider flags and pick change or create
 * mode. The button's click handler validates the form, builds a reauthentication credential from
 * the first usable provider, and chains reauthenticate and updatePassword callbacks.
 * setFormEnabled disables the inputs while that chain runs and re-enables them on failure; the
 * flags are shared between the reload callback and the click handler.
 */
package com.nortalia.android.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.nortalia.android.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;

import java.util.Objects;

import views.ViewFinder;

import com.facebook.AccessToken;

import app.listeners.BaseActivity;

import databinding.ActivityChangePasswordBinding;


import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FacebookAuthCredential;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthCredential;
import com.google.firebase.auth.UserInfo;


import app.util2.ActivityStatsBinder;
import app.util2.AppUtils;

import com.google.android.gms.common.internal.Preconditions;

/**
 * Relies on inherited fields: account is used as the FirebaseUser to reload, reauthenticate and
 * update, and session supplies the email for the password credential.
 */
public class ChangePasswordActivity extends BaseActivity {

    /**
     * Holds every view of the layout; it is assigned in onCreate, and the static setFormEnabled
     * reads it, so that helper must not run before onCreate has built it.
     */
    public ActivityChangePasswordBinding binding;
    /**
     * The provider flags are written only in the reload callback and are only ever set to true,
     * never reset. The click handler reads them to decide which fields to check and which
     * credential to build, and the success callback reads them to pick its message.
     */
    public boolean hasPasswordProvider = false;
    public boolean hasGoogleProvider = false;
    public boolean hasFacebookProvider = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the activity is already finishing after super.onCreate, the rest of the setup is
        // skipped.
        if (isFinishing()) {
            return;
        }

        // Inflated without a parent; the root is cast to ConstraintLayout further down, so the
        // layout's root element must be one.
        View root = getLayoutInflater().inflate(R.layout.activity_change_password, null, false);

        // Each required view is looked up in turn, and a missing one fails at once with a
        // NullPointerException naming its resource, so the binding never holds a null view.
        View appBarLayout = ViewFinder.findChildViewById(root, R.id.app_bar_layout);
        if (appBarLayout == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(R.id.app_bar_layout)));
        }
        LinearLayout llChangePasswordFromEmailLink = (LinearLayout) ViewFinder.findChildViewById(root, R.id.ll_change_password_from_email_link);
        if (llChangePasswordFromEmailLink == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(R.id.ll_change_password_from_email_link)));
        }
        LinearLayout llChangePasswordFromPassword = (LinearLayout) ViewFinder.findChildViewById(root, R.id.ll_change_password_from_password);
        if (llChangePasswordFromPassword == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(R.id.ll_change_password_from_password)));
        }
        MaterialButton mbtnChangePasswordFromEmailLink = (MaterialButton) ViewFinder.findChildViewById(root, R.id.mbtn_change_password_from_email_link);
        if (mbtnChangePasswordFromEmailLink == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(R.id.mbtn_change_password_from_email_link)));
        }
        MaterialButton mbtnChangePasswordFromPassword = (MaterialButton) ViewFinder.findChildViewById(root, R.id.mbtn_change_password_from_password);
        if (mbtnChangePasswordFromPassword == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(R.id.mbtn_change_password_from_password)));
        }
        ProgressBar pbChangePassword = (ProgressBar) ViewFinder.findChildViewById(root, R.id.pb_change_password);
        if (pbChangePassword == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(R.id.pb_change_password)));
        }
        ProgressBar pbChangePasswordHorizontal = (ProgressBar) ViewFinder.findChildViewById(root, R.id.pb_change_password_horizontal);
        if (pbChangePasswordHorizontal == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(R.id.pb_change_password_horizontal)));
        }
        TextInputEditText tietNewPassword = (TextInputEditText) ViewFinder.findChildViewById(root, R.id.tiet_new_password);
        if (tietNewPassword == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(R.id.tiet_new_password)));
        }
        TextInputEditText tietNewPasswordConfirm = (TextInputEditText) ViewFinder.findChildViewById(root, R.id.tiet_new_password_confirm);
        if (tietNewPasswordConfirm == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(R.id.tiet_new_password_confirm)));
        }
        TextInputEditText tietOldPassword = (TextInputEditText) ViewFinder.findChildViewById(root, R.id.tiet_old_password);
        if (tietOldPassword == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(R.id.tiet_old_password)));
        }
        TextInputLayout tilNewPassword = (TextInputLayout) ViewFinder.findChildViewById(root, R.id.til_new_password);
        if (tilNewPassword == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(R.id.til_new_password)));
        }
        TextInputLayout tilNewPasswordConfirm = (TextInputLayout) ViewFinder.findChildViewById(root, R.id.til_new_password_confirm);
        if (tilNewPasswordConfirm == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(R.id.til_new_password_confirm)));
        }
        TextInputLayout tilOldPassword = (TextInputLayout) ViewFinder.findChildViewById(root, R.id.til_old_password);
        if (tilOldPassword == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(R.id.til_old_password)));
        }
        TextView tvChangePasswordError = (TextView) ViewFinder.findChildViewById(root, R.id.tv_change_password_error);
        if (tvChangePasswordError == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(R.id.tv_change_password_error)));
        }
        TextView tvChangePasswordFromEmailLink = (TextView) ViewFinder.findChildViewById(root, R.id.tv_change_password_from_email_link);
        if (tvChangePasswordFromEmailLink == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(R.id.tv_change_password_from_email_link)));
        }

        ConstraintLayout rootLayout = (ConstraintLayout) root;
        binding = new ActivityChangePasswordBinding(rootLayout, appBarLayout, llChangePasswordFromEmailLink,
                llChangePasswordFromPassword, mbtnChangePasswordFromEmailLink, mbtnChangePasswordFromPassword,
                pbChangePassword, pbChangePasswordHorizontal, tietNewPassword, tietNewPasswordConfirm,
                tietOldPassword, tilNewPassword, tilNewPasswordConfirm, tilOldPassword, tvChangePasswordError,
                tvChangePasswordFromEmailLink);
        setContentView(rootLayout);

        setToolbarTitle(R.string.preference_title_change_password);

        // Start state while provider data loads: the spinner is shown and the error text and both
        // form sections are hidden.
        binding.pbChangePassword.setVisibility(View.VISIBLE);
        binding.tvChangePasswordError.setVisibility(View.GONE);
        binding.llChangePasswordFromPassword.setVisibility(View.GONE);
        binding.llChangePasswordFromEmailLink.setVisibility(View.GONE);

        // Without a network the form is never shown; the else branch swaps the spinner for the
        // network error text.
        if (AppUtils.isNetworkConnected(this)) {
            //update user status so the providers are updated too
            account.reload().addOnCompleteListener(this, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    // This callback runs whether or not the reload succeeded, so it reads whatever
                    // provider data the account holds at that point. Provider IDs are matched
                    // exactly, and any other provider sets no flag.
                    for (UserInfo provider : account.getProviderData()) {
                        if (provider.getProviderId().equals("password")) {
                            hasPasswordProvider = true;
                        } else if (provider.getProviderId().equals("google.com")) {
                            hasGoogleProvider = true;
                        } else if (provider.getProviderId().equals("facebook.com")) {
                            hasFacebookProvider = true;
                        }
                    }

                    // With a password provider the user must type the old password; without one
                    // the old-password field is hidden and the button offers to create a password
                    // instead.
                    if (hasPasswordProvider) {
                        binding.mbtnChangePasswordFromPassword.setText(R.string.g_change_password);
                    } else {
                        //no email+password provider yet, so offer to create a password
                        binding.mbtnChangePasswordFromPassword.setText(R.string.g_create_password);
                        binding.tilOldPassword.setVisibility(View.GONE);
                    }

                    // The form and its click listener appear only after provider data is read, so
                    // the flags are already set when the handler runs.
                    binding.llChangePasswordFromPassword.setVisibility(View.VISIBLE);
                    binding.pbChangePassword.setVisibility(View.GONE);
                    binding.mbtnChangePasswordFromPassword.setEnabled(true);

                    binding.mbtnChangePasswordFromPassword.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Every check below runs even after an earlier one fails, so all field
                            // errors are shown at once.
                            boolean isEverythingValidated = true;

                            // The old password is only required in change mode, because its field
                            // is hidden otherwise.
                            if (hasPasswordProvider) {
                                if (android.text.TextUtils.isEmpty(binding.tietOldPassword.getText())) {
                                    binding.tilOldPassword.setError(getString(R.string.validation_cant_be_empty));
                                    isEverythingValidated = false;
                                } else {
                                    binding.tilOldPassword.setError(null);
                                }
                            }

                            if (android.text.TextUtils.isEmpty(binding.tietNewPassword.getText())) {
                                binding.tilNewPassword.setError(getString(R.string.validation_cant_be_empty));
                                isEverythingValidated = false;
                            } else if (Objects.equals(binding.tietOldPassword.getText().toString(), binding.tietNewPassword.getText().toString())) {
                                binding.tilNewPassword.setError(getString(R.string.validation_password_new_password_cannot_be_the_same_as_your_old_one));
                                binding.tietNewPassword.setText("");
                                binding.tietNewPasswordConfirm.setText("");
                                isEverythingValidated = false;
                            } else if (binding.tietNewPassword.getText().length() < 6) {
                                binding.tilNewPassword.setError(getString(R.string.validation_password_strength));
                                binding.tietNewPassword.setText("");
                                binding.tietNewPasswordConfirm.setText("");
                                isEverythingValidated = false;
                            } else {
                                binding.tilNewPassword.setError(null);
                            }

                            // This runs after the new-password checks, which may already have
                            // blanked both fields. In that case it compares two empty strings,
                            // finds them equal and clears the confirm error. For example, new
                            // "abc" with confirm "abc" is blanked by the length check and ends
                            // with only the new-password error.
                            if (!Objects.equals(binding.tietNewPassword.getText().toString(), binding.tietNewPasswordConfirm.getText().toString())) {
                                binding.tilNewPasswordConfirm.setError(getString(R.string.validation_password_confirmation_dont_match));
                                binding.tietNewPasswordConfirm.setText("");
                                isEverythingValidated = false;
                            } else {
                                binding.tilNewPasswordConfirm.setError(null);
                            }

                            if (isEverythingValidated) {
                                // The event is logged as soon as validation passes, before any
                                // credential is found, so it is logged even when the attempt then
                                // stops with the generic error.
                                FirebaseAnalytics.getInstance(ChangePasswordActivity.this).logEvent("update_password", null);

                                //first authenticate with old password
                                AuthCredential authCredential = null;

                                // Credential choice: email plus old password when a password
                                // provider exists, otherwise the last Google sign-in's ID token.
                                // Facebook is tried only if neither produced one, so a Google
                                // provider with no cached Google sign-in falls through to the
                                // Facebook token.
                                if (hasPasswordProvider) {
                                    String email = session.getEmail();
                                    String oldPassword = binding.tietOldPassword.getText().toString();
                                    // checkNotEmpty throws on an empty value. The old password
                                    // already passed the empty check above, so only the email from
                                    // session can fail here.
                                    Preconditions.checkNotEmpty(email);
                                    Preconditions.checkNotEmpty(oldPassword);
                                    authCredential = EmailAuthProvider.getCredential(email, oldPassword);
                                } else if (hasGoogleProvider) {
                                    GoogleSignInAccount acct = GoogleSignIn.getLastSignedInAccount(ChangePasswordActivity.this);
                                    if (acct != null) {
                                        String idToken = acct.getIdToken();
                                        // Built from the ID token alone, with no access token.
                                        authCredential = new GoogleAuthCredential(idToken, null);
                                    }
                                }

                                if (authCredential == null && hasFacebookProvider) {
                                    AccessToken accessToken = AccessToken.getCurrentAccessToken();
                                    if (accessToken != null) {
                                        String facebookToken = accessToken.getToken();
                                        authCredential = new FacebookAuthCredential(facebookToken);
                                    }
                                }

                                // With no usable credential nothing is sent to the server and only
                                // the generic error snackbar is shown.
                                if (authCredential != null) {
                                    // The horizontal progress bar and the disabled form stay in
                                    // place until a final callback; each failure path below undoes
                                    // both.
                                    binding.pbChangePasswordHorizontal.setVisibility(View.VISIBLE);
                                    setFormEnabled(ChangePasswordActivity.this, false);

                                    account.reauthenticate(authCredential).addOnCompleteListener(ChangePasswordActivity.this, new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(Task<Void> task) {
                                            if (task.isSuccessful()) {
                                                //old password accepted, update the password
                                                FirebaseUser user = account;
                                                // The new password is read again from the field,
                                                // which stayed disabled while reauthentication ran.
                                                String newPassword = binding.tietNewPassword.getText().toString();
                                                Preconditions.checkNotEmpty(newPassword);
                                                user.updatePassword(newPassword).addOnCompleteListener(ChangePasswordActivity.this, new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(Task<Void> task) {
                                                        binding.pbChangePasswordHorizontal.setVisibility(View.GONE);
                                                        // On success the progress bar is hidden but the form
                                                        // stays disabled. The message says "updated" or
                                                        // "created" depending on whether a password provider
                                                        // existed before.
                                                        if (task.isSuccessful()) {
                                                            if (hasPasswordProvider) {
                                                                ActivityStatsBinder.showSnackbar(ChangePasswordActivity.this, getString(R.string.g_msg_change_password_updated_successfully), 0, true);
                                                            } else {
                                                                ActivityStatsBinder.showSnackbar(ChangePasswordActivity.this, getString(R.string.g_msg_change_password_created_successfully), 0, true);
                                                            }
                                                        } else {
                                                            // The update failed after reauthentication
                                                            // succeeded: the form is re-enabled and the old
                                                            // password cleared, so the user must retype it
                                                            // before trying again.
                                                            setFormEnabled(ChangePasswordActivity.this, true);
                                                            binding.tietOldPassword.setText("");
                                                            ActivityStatsBinder.showErrorSnackbar(ChangePasswordActivity.this, getString(R.string.g_msg_unexpected_error));
                                                        }
                                                    }
                                                });
                                            } else {
                                                // Reauthentication failed: the same reset as an
                                                // update failure, so the next attempt starts from an
                                                // empty old-password field.
                                                binding.pbChangePasswordHorizontal.setVisibility(View.GONE);
                                                setFormEnabled(ChangePasswordActivity.this, true);
                                                binding.tietOldPassword.setText("");

                                                // A credentials error is shown on the old-password
                                                // field when that field is visible. Any other error
                                                // gets the generic snackbar.
                                                if (hasPasswordProvider && task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                                    //wrong old password
                                                    FirebaseAuthInvalidCredentialsException e = (FirebaseAuthInvalidCredentialsException) task.getException();
                                                    binding.tilOldPassword.setError(getString(R.string.validation_invalid_password));
                                                } else {
                                                    ActivityStatsBinder.showErrorSnackbar(ChangePasswordActivity.this, getString(R.string.g_msg_unexpected_error));
                                                }
                                            }
                                        }
                                    });
                                } else {
                                    ActivityStatsBinder.showErrorSnackbar(ChangePasswordActivity.this, getString(R.string.g_msg_unexpected_error));
                                }
                            }
                        }
                    });
                }
            });
        } else {
            binding.pbChangePassword.setVisibility(View.GONE);
            binding.tvChangePasswordError.setVisibility(View.VISIBLE);
            binding.tvChangePasswordError.setText(R.string.g_msg_network_error);
        }
    }

    /**
     * Static helper that takes the activity explicitly and toggles the three text fields and the
     * change/create button; the other button and the progress bars are left alone.
     */
    public static void setFormEnabled(ChangePasswordActivity activity, boolean enabled) {
        activity.binding.tietOldPassword.setEnabled(enabled);
        activity.binding.tietNewPassword.setEnabled(enabled);
        activity.binding.tietNewPasswordConfirm.setEnabled(enabled);
        activity.binding.mbtnChangePasswordFromPassword.setEnabled(enabled);
    }

}
