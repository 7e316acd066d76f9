/*
 * Starts a Facebook login from the friend search screen. Each click creates a new CallbackManager
 * and stores it on the activity. It then registers a FacebookLoginCallback, holding the current
 * Firebase user and the activity, on that manager, and finally opens the login asking for email,
 * public_profile and user_friends.
 */
package app.friends;

import android.view.View;

import com.nortalia.android.instantsearch.FriendSearchActivity;

import java.util.ArrayList;

import app.util2.AuthHelper;
import com.google.firebase.auth.FirebaseUser;
import kotlin.jvm.internal.Intrinsics;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;

public final class FacebookLoginClickListener implements View.OnClickListener {
    public final FriendSearchActivity activity;

    public FacebookLoginClickListener(FriendSearchActivity friendSearchActivity) {
        this.activity = friendSearchActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        FriendSearchActivity this$0 = this.activity;
        int addFriendViewType = FriendSearchActivity.VIEW_TYPE_ADD_FRIEND;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        FirebaseUser firebaseUser = this$0.account;
        // This throws when the activity has no Firebase user, and the login then never starts.
        Intrinsics.checkNotNullExpressionValue(firebaseUser, "firebaseUser");
        this$0.setResultDispatcher(CallbackManager.Factory.create());
        // The callback is registered before logInWithReadPermissions, so it is already in place
        // when the login result comes back.
        LoginManager.getInstance().registerCallback(this$0.getResultDispatcher(), new FacebookLoginCallback(firebaseUser, this$0));
        LoginManager loginManager = LoginManager.getInstance();
        int loginFlags = AuthHelper.DEFAULT_VALUE;
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add("email");
        permissions.add("public_profile");
        permissions.add("user_friends");
        loginManager.logInWithReadPermissions(this$0, permissions);
    }
}
