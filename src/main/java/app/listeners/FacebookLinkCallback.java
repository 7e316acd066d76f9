/*
 * Handles the outcome of a Facebook login that links an extra sign-in provider. On success, the
 * Facebook access token becomes a Firebase Facebook credential, which is linked to the Firebase
 * user given at construction. LinkAuthProviderCallback receives the activity, the credential, the
 * user and true, and handles the link's outcome. On cancel, the activity's provider list is
 * refreshed. On error, the exception is only logged and the screen is left as it is.
 */
package app.listeners;

import app.util2.AppLogger;
import com.nortalia.android.activities.LinkAuthProvidersActivity;
import com.nortalia.android.activities.LinkAuthProviderCallback;
import com.facebook.FacebookException;
import com.google.firebase.auth.FacebookAuthCredential;
import com.google.firebase.auth.FirebaseUser;

public class FacebookLinkCallback implements com.facebook.FacebookCallback<com.facebook.login.LoginResult> {
    public final LinkAuthProvidersActivity activity;
    /**
     * The Firebase user that the new credential is attached to, fixed when the callback is
     * created.
     */
    public final FirebaseUser linkClient;

    public FacebookLinkCallback(final LinkAuthProvidersActivity activity, final FirebaseUser linkClient) {
        this.activity = activity;
        this.linkClient = linkClient;
    }

    @Override
    public void onCancel() {
        LinkAuthProvidersActivity.refreshAdapter(activity);
    }

    @Override
    public void onError(final FacebookException exception) {
        AppLogger.logException(exception);
    }

    @Override
    public void onSuccess(final com.facebook.login.LoginResult ob) {
        com.facebook.login.LoginResult result = ob;
        String token = result.getAccessToken().getToken();
        FacebookAuthCredential cred = new FacebookAuthCredential(token);
        // Passing the activity registers an activity-scoped listener, which the Tasks API removes
        // when the activity stops, so a finished link does not call back into a stopped screen.
        linkClient.linkWithCredential(cred).addOnCompleteListener(activity, new LinkAuthProviderCallback(activity, cred, linkClient, true));
    }
}
