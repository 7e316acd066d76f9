/*
 * Handles the outcome of a Facebook auth task for the friend search screen, reaching the activity
 * through host.activity. On success it stores the current Facebook user id on the local profile
 * inside a realm transaction and writes it to the user's "facebookId" field in Firestore. It then
 * either shows the connect-Facebook layout or loads Facebook friends and hides that layout,
 * depending on whether a current access token exists. On failure it logs out of Facebook, and
 * shows an error dialog only for a user-collision error.
 */
package com.nortalia.android.activities;

import android.content.DialogInterface;
import android.view.View;

import com.nortalia.android.R;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.firestore.FirebaseFirestore;

import app.listeners.FriendSearchFacebookCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;

public class FacebookSignInCallback implements OnCompleteListener<AuthResult> {
    public final FriendSearchFacebookCallback host;

    public FacebookSignInCallback(FriendSearchFacebookCallback host) {
        this.host = host;
    }

    @Override
    public void onComplete(Task<AuthResult> task) {
        if (task.isSuccessful()) {
            // The local profile is changed before the remote update, so the local id is kept even
            // if the Firestore write fails; Firestore's update only changes the named field and
            // needs the document to exist already.
            host.activity.realm.beginTransaction();
            host.activity.userProfile.setFacebookId(com.facebook.AccessToken.getCurrentAccessToken().getUserId());
            host.activity.realm.commitTransaction();
            String uid = host.user.f();
            FirebaseFirestore firestore = FirebaseFirestore.e();
            firestore.d();
            firestore.collection("users").document(uid).update("facebookId", com.facebook.AccessToken.getCurrentAccessToken().getUserId());

            if (com.facebook.AccessToken.getCurrentAccessToken() == null) {
                host.activity.binding.connectFacebookLayout.setVisibility(View.VISIBLE);
            } else {
                host.activity.loadFacebookFriends();
                host.activity.binding.connectFacebookLayout.setVisibility(View.GONE);
            }
        } else {
            // Logging out clears the Facebook SDK's current access token, so a later attempt
            // begins a new Facebook login.
            com.facebook.login.LoginManager.getInstance().logOut();
            Throwable e = task.getException();
            // Only a collision with an existing account gets a dialog; every other failure just
            // logs out silently.
            if (e instanceof FirebaseAuthUserCollisionException) {
                com.google.android.material.dialog.MaterialAlertDialogBuilder builder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(host.activity);
                builder.setTitle(host.activity.getString(R.string.g_error));
                builder.setIcon(R.drawable.ic_error);
                builder.setMessage(host.activity.getString(R.string.g_msg_link_account_credential_already_in_use));
                // The OK button's listener has an empty body, so pressing it only dismisses the
                // dialog.
                builder.setNegativeButton(host.activity.getString(R.string.g_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.create().show();
            }
        }
    }

}
