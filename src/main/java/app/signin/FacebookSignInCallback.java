/*
 * Handles the Firebase sign-in result for a Facebook credential. It hides the progress bar and
 * sends a success to completeSignIn("facebook"). When the email already belongs to an account with
 * another provider, it asks Facebook's Graph API for the email and shows the account-exists
 * dialog. Every other failure is only logged.
 */
package app.signin;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.firebase.auth.FirebaseAuthUserCollisionException;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import app.util2.AppLogger;

import org.json.JSONObject;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.google.firebase.auth.AuthResult;

public class FacebookSignInCallback implements OnCompleteListener<AuthResult> {
    public final AuthActivity activity;
    public final AccessToken accessToken;

    public FacebookSignInCallback(AuthActivity activity, AccessToken accessToken) {
        this.activity = activity;
        this.accessToken = accessToken;
    }

    @Override
    public void onComplete(@NonNull Task<AuthResult> task) {
        activity.progressBar.setVisibility(View.INVISIBLE);

        if (task.isSuccessful()) {
            activity.completeSignIn("facebook");

        } else if (task.getException() instanceof FirebaseAuthUserCollisionException) {
            // Only this error code leads to the dialog. Other collision codes fall through to
            // logging.
            if ("ERROR_ACCOUNT_EXISTS_WITH_DIFFERENT_CREDENTIAL".equals(
                    ((FirebaseAuthUserCollisionException) task.getException()).getErrorCode())) {

                // fetch the account's email to show which account already exists
                GraphRequest request = GraphRequest.newMeRequest(
                        accessToken,
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(
                                    JSONObject object,
                                    GraphResponse response) {

                                // The email is read from the response's JSON rather than from the
                                // object parameter. optString does not throw when the field is
                                // absent.
                                String email = response.getJSONObject().optString("email");
                                AuthActivity.showAccountExistsDialog(activity, email);
                            }
                        });
                Bundle parameters = new Bundle();
                // Limits the "me" request to the email field.
                parameters.putString("fields", "email");

                request.setParameters(parameters);
                // Runs asynchronously, so the dialog appears after this listener has returned.
                request.executeAsync();
            } else {
                AppLogger.logException(task.getException());
            }

        } else {
            AppLogger.logException(task.getException());
        }
    }
}
