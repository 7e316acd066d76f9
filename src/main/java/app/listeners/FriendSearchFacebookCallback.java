package app.listeners;

import com.nortalia.android.activities.FacebookSignInCallback;
import com.nortalia.android.activities.FriendSearchActivity;
import com.facebook.FacebookException;

public class FriendSearchFacebookCallback implements d6.j_2 {
    public final FriendSearchActivity activity;
    public final te.g_2 user;

    public FriendSearchFacebookCallback(FriendSearchActivity act, te.g_2 u) {
        this.activity = act;
        this.user = u;
    }

    @Override
    public void e(Object result) {
        // The result is cast to z8.y_2 without a check; any other type throws ClassCastException.
        String token = ((z8.y_2) result).a.E;
        te.f_2 credential = new te.f_2(token);
        user.U(credential)
                .c(activity, new FacebookSignInCallback(this));
    }

    @Override
    public void a() {
        // NOOP
    }

    /**
     * The FacebookException is dropped without logging, and no sign-in follows.
     */
    @Override
    public void b(FacebookException exception) {
        // NOOP
    }
    
}
