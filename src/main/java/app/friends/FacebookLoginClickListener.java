package app.friends;

import android.view.View;

import com.nortalia.android.instantsearch.FriendSearchActivity;

import java.util.ArrayList;

import app.util2.AuthHelper;
import auth.FirebaseUser;
import common.KotlinChecks;
import fbcore.CallbackManagerImpl;
import fblogin.LoginManager;

public final class FacebookLoginClickListener implements View.OnClickListener {
    public final FriendSearchActivity activity;

    public FacebookLoginClickListener(FriendSearchActivity friendSearchActivity) {
        this.activity = friendSearchActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        FriendSearchActivity this$0 = this.activity;
        int addFriendViewType = FriendSearchActivity.VIEW_TYPE_ADD_FRIEND;
        KotlinChecks.checkNotNullParameter(this$0, "this$0");
        // Fails fast when no signed-in user exists, because the login callback is built with that
        // user.
        FirebaseUser firebaseUser = this$0.firebaseUser;
        KotlinChecks.checkNotNullExpressionValue(firebaseUser, "firebaseUser");
        // A new callback manager on each click replaces the earlier one. Login results must be
        // forwarded to the current instance.
        this$0.callbackManager = new CallbackManagerImpl();
        // The callback is registered before login starts, so the result always finds a handler.
        LoginManager.getInstance().registerCallback(this$0.callbackManager, new FacebookLoginCallback(firebaseUser, this$0));
        LoginManager loginManager = LoginManager.getInstance();
        int loginFlags = AuthHelper.loginFlags;
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add("email");
        permissions.add("public_profile");
        permissions.add("user_friends");
        loginManager.logInWithReadPermissions(this$0, permissions);
    }
}
