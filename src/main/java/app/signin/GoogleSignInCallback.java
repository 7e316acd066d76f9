/*
 * Handles the Firebase sign-in result for a Google credential. It hides the progress bar and sends
 * a success to completeSignIn("google"). When the email already belongs to an account with another
 * provider, it shows the account-exists dialog. Every other failure is only logged.
 */
package app.signin;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;

import app.util2.AppLogger;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.google.firebase.auth.AuthResult;

public class GoogleSignInCallback implements OnCompleteListener<AuthResult> {
    public final AuthActivity activity;
    public final GoogleSignInAccount googleSignInAccount;

    public GoogleSignInCallback(AuthActivity activity, GoogleSignInAccount googleSignInAccount) {
        this.activity = activity;
        this.googleSignInAccount = googleSignInAccount;
    }

    @Override
    public void onComplete(@NonNull Task<AuthResult> task) {
        activity.progressBar.setVisibility(View.INVISIBLE);

        if (task.isSuccessful()) {
            activity.completeSignIn("google");

        } else if (task.getException() instanceof FirebaseAuthUserCollisionException) {
            if ("ERROR_ACCOUNT_EXISTS_WITH_DIFFERENT_CREDENTIAL".equals(
                    ((FirebaseAuthUserCollisionException) task.getException()).getErrorCode())) {
                // Unlike the Facebook path, no extra request is needed because the Google account
                // already carries the email.
                AuthActivity.showAccountExistsDialog(activity, googleSignInAccount.getEmail());
            } else {
                AppLogger.logException(task.getException());
            }
        } else {
            AppLogger.logException(task.getException());
        }
    }
}
