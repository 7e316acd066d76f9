/*
 * Takes a Facebook login result, wraps its access token in a Firebase FacebookAuthCredential and
 * passes it to U on the given FirebaseUser, with FacebookSignInCallback handling the outcome.
 * Cancel and error end silently.
 */
package app.listeners;

import com.nortalia.android.activities.FacebookSignInCallback;
import com.nortalia.android.instantsearch.FriendSearchActivity;
import com.facebook.FacebookException;
import com.google.firebase.auth.FacebookAuthCredential;
import com.google.firebase.auth.FirebaseUser;

public class FriendSearchFacebookCallback implements com.facebook.FacebookCallback<com.facebook.login.LoginResult> {
    public final FriendSearchActivity activity;
    public final FirebaseUser user;

    public FriendSearchFacebookCallback(FriendSearchActivity act, FirebaseUser u) {
        this.activity = act;
        this.user = u;
    }

    @Override
    public void onSuccess(com.facebook.login.LoginResult result) {
        String token = result.getAccessToken().getToken();
        FacebookAuthCredential credential = new FacebookAuthCredential(token);
        // The listener is registered with the activity, so the Tasks API drops it when that
        // activity stops.
        user.U(credential)
                .addOnCompleteListener(activity, new FacebookSignInCallback(this));
    }

    @Override
    public void onCancel() {
        // NOOP
    }

    @Override
    public void onError(FacebookException exception) {
        // NOOP
    }
    
}
