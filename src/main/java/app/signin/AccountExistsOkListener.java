package app.signin;

import android.content.DialogInterface;

import app.util2.AuthHelper;

/**
 * OK of the "account exists with a different sign-in method" dialog: closes the dialog and signs
 * out of the provider that was just tried, so the user can sign in with the original method.
 */
public class AccountExistsOkListener implements DialogInterface.OnClickListener {
    public final AuthActivity activity;

    public AccountExistsOkListener(AuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        AuthHelper.signOut(activity);
    }
}
