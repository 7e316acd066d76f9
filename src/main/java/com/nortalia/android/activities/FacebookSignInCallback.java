package com.nortalia.android.activities;

import android.content.DialogInterface;
import android.view.View;

import com.nortalia.android.R;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.firestore.FirebaseFirestore;

import app.listeners.FriendSearchFacebookCallback;

/**
 * Handles a Facebook sign-in result. On success it stores the Facebook id locally and in the
 * user's document, then loads friends.
 */
public class FacebookSignInCallback implements pc.c_2<te.d_2> {
    public final FriendSearchFacebookCallback host;

    public FacebookSignInCallback(FriendSearchFacebookCallback host) {
        this.host = host;
    }

    @Override
    public void a(pc.g_2<te.d_2> task) {
        if (task.u()) {
            // The local account change is wrapped between database.a() and database.i(), the same
            // bracketing used when linking a provider.
            host.activity.database.a();
            host.activity.account.setFacebookId(d6.a_2.a().I);
            host.activity.database.i();
            String uid = host.user.f();
            FirebaseFirestore firestore = FirebaseFirestore.e();
            firestore.d();
            firestore.b("users").o(uid).h("facebookId", d6.a_2.a().I);

            if (d6.a_2.a() == null) {
                host.activity.connectFacebookView.setVisibility(View.VISIBLE);
            } else {
                host.activity.loadFacebookFriends();
                host.activity.connectFacebookView.setVisibility(View.GONE);
            }
        } else {
            z8.u_2.a().e();
            Throwable e = task.p();
            // Only a user collision shows a dialog. Other failures show nothing.
            if (e instanceof FirebaseAuthUserCollisionException) {
                j5.a_2 builder = new j5.a_2(host.activity);
                builder.a.e = host.activity.getString(R.string.g_error);
                builder.o(R.drawable.ic_error);
                builder.a.g = host.activity.getString(R.string.g_msg_link_account_credential_already_in_use);
                // The OK listener does nothing.
                builder.i(host.activity.getString(R.string.g_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.a().show();
            }
        }
    }

}
