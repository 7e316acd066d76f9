/*
 * Handles the result of linking a credential to the current user. On success it stores the
 * Facebook id locally and in Firestore when provider.J() is "facebook.com", then shows a success
 * snackbar and refreshes the list. On a user-collision error with retryOnCollision set, it calls
 * the "deleteUnusedAuthAccount" Cloud Function with the colliding email and provider.J(). If that
 * returns true, it calls user.U with the same credential and attaches a new instance of this class
 * with retryOnCollision false. Every other outcome goes to handleCredentialConflict or
 * handleLinkError.
 */
package com.nortalia.android.activities;

import com.nortalia.android.R;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;

import app.listeners.ErrorCodeStrings;
import app.util2.ActivityStatsBinder;
import app.util2.AppLogger;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;
import com.google.firebase.functions.HttpsCallableOptions;
import app.listeners.FunctionCalls;
import app.listeners.FunctionCallOptions;
import com.google.android.gms.tasks.Tasks;

public class LinkAuthProviderCallback implements OnCompleteListener<AuthResult> {
    public final LinkAuthProvidersActivity activity;
    public final AuthCredential provider;
    public final FirebaseUser user;
    public final boolean retryOnCollision;

    public LinkAuthProviderCallback(LinkAuthProvidersActivity activity, AuthCredential provider, FirebaseUser user, boolean retryOnCollision) {
        this.activity = activity;
        this.provider = provider;
        this.user = user;
        this.retryOnCollision = retryOnCollision;
    }

    @Override
    public void onComplete(Task<AuthResult> task) {
        if (task.isSuccessful()) {
            // Only this provider value updates the Facebook id; the Firestore update here has no
            // completion handler, so its failure is not reported.
            if ("facebook.com".equals(provider.J())) {
                activity.realm.beginTransaction();
                activity.userProfile.setFacebookId(com.facebook.AccessToken.getCurrentAccessToken().getUserId());
                activity.realm.commitTransaction();

                String uid = user.f();
                FirebaseFirestore firestore = FirebaseFirestore.e();
                firestore.collection("users").document(uid).update("facebookId", com.facebook.AccessToken.getCurrentAccessToken().getUserId());
            }

            ActivityStatsBinder.showSnackbar(activity, activity.getString(R.string.g_msg_account_linked_with_success), 0, false);
            LinkAuthProvidersActivity.refreshAdapter(activity);
        } else if (task.getException() instanceof FirebaseAuthUserCollisionException) {
            FirebaseAuthUserCollisionException e = (FirebaseAuthUserCollisionException) task.getException();
            // Retry instances are built with retryOnCollision false, so a second collision goes
            // straight to handleCredentialConflict and the delete-and-retry runs at most once per
            // chain.
            if (retryOnCollision) {
                String email = e.getEmail();
                String providerId = provider.J();

                FirebaseFunctions endpoint = FirebaseFunctions.getInstance(activity.getString(R.string.cf_main_region));
                HashMap<String, Object> args = new HashMap<>();
                args.put("push", true);
                args.put("email", email);
                args.put("providerId", providerId);

                // The options object is built with no settings, so the call uses the library
                // defaults.
                HttpsCallableOptions gson = new HttpsCallableOptions.Builder().build();
                FunctionCalls.call(endpoint, "deleteUnusedAuthAccount", args, gson,
                        FunctionCallOptions.create(endpoint, 5, Tasks.forResult(null))).addOnCompleteListener(activity, new OnCompleteListener<HttpsCallableResult>() {

                    @Override
                    public void onComplete(Task<HttpsCallableResult> task) {
                        if (task.isSuccessful()) {
                            boolean deleted = false;
                            // deleted stays false unless the function returns a non-null result
                            // with non-null data, and that data must be a Boolean for the cast to
                            // succeed.
                            if (task.getResult() != null) {
                                if (task.getResult().getData() != null) {
                                    deleted = (boolean) task.getResult().getData();
                                }
                            }
                            if (deleted) {
                                // Id of an account that was deleted was removed and we can try linking now
                                LinkAuthProvidersActivity activity = LinkAuthProviderCallback.this.activity;
                                // The outer fields are read through LinkAuthProviderCallback.this
                                // because the local variable activity declared just above shadows
                                // the field name.
                                FirebaseUser currentUser = LinkAuthProviderCallback.this.user;
                                AuthCredential currentProvider = LinkAuthProviderCallback.this.provider;
                                currentUser.U(currentProvider)
                                        .addOnCompleteListener(activity, new LinkAuthProviderCallback(activity, currentProvider, currentUser, false));
                            } else {
                                // A false reply means nothing was deleted, so the collision is
                                // reported as a credential conflict.
                                LinkAuthProvidersActivity.handleCredentialConflict(activity, provider);
                            }
                        } else {
                            // If the function call itself fails, it is reported and logged the
                            // same way as a non-collision link failure.
                            LinkAuthProvidersActivity.handleLinkError(activity, provider);
                            AppLogger.logException(task.getException());
                        }
                    }

                });

            } else {
                LinkAuthProvidersActivity.handleCredentialConflict(activity, provider);
            }
        } else {
            LinkAuthProvidersActivity.handleLinkError(activity, provider);
            AppLogger.logException(task.getException());
        }
    }
}
