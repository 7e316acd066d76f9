package com.nortalia.android.activities;

import com.nortalia.android.R;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;

import app.listeners.ErrorCodeStrings;
import app.listeners.FunctionsComponentRegistrar;
import app.util2.ActivityStatsBinder;
import app.util2.AppLogger;

/**
 * Handles the result of linking a provider to a user. retryOnCollision allows one
 * cleanup-and-retry when the credential is already in use.
 */
public class LinkAuthProviderCallback implements pc.c_2<te.d_2> {
    public final LinkAuthProvidersActivity activity;
    public final te.c_2 provider;
    public final te.g_2 user;
    public final boolean retryOnCollision;

    public LinkAuthProviderCallback(LinkAuthProvidersActivity activity, te.c_2 provider, te.g_2 user, boolean retryOnCollision) {
        this.activity = activity;
        this.provider = provider;
        this.user = user;
        this.retryOnCollision = retryOnCollision;
    }

    @Override
    public void a(pc.g_2<te.d_2> task) {
        if (task.u()) {
            // Only Facebook links store a Facebook id, locally and in the user's document.
            if ("facebook.com".equals(provider.J())) {
                activity.database.a();
                activity.account.setFacebookId(d6.a_2.a().I);
                activity.database.i();

                String uid = user.f();
                FirebaseFirestore firestore = FirebaseFirestore.e();
                firestore.b("users").o(uid).h("facebookId", d6.a_2.a().I);
            }

            ActivityStatsBinder.showSnackbar(activity, activity.getString(R.string.g_msg_account_linked_with_success), 0, false);
            LinkAuthProvidersActivity.refreshAdapter(activity);
        } else if (task.p() instanceof FirebaseAuthUserCollisionException) {
            FirebaseAuthUserCollisionException e = (FirebaseAuthUserCollisionException) task.p();
            // On a collision, the "deleteUnusedAuthAccount" function is asked to remove the other
            // account by email and provider.
            if (retryOnCollision) {
                String email = e.b;
                String providerId = provider.J();

                gg.e_2 endpoint = gg.e_2.a(activity.getString(R.string.cf_main_region));
                HashMap<String, Object> args = new HashMap<>();
                args.put("push", true);
                args.put("email", email);
                args.put("providerId", providerId);

                gg.g_2 gson = new gg.g_2();
                ErrorCodeStrings.wrapTaskResult(endpoint, "deleteUnusedAuthAccount", args, gson,
                        FunctionsComponentRegistrar.prepareCall(endpoint, 5, gg.e_2.h.a)).c(activity, new pc.c_2<gg.i_2>() {

                    @Override
                    public void a(pc.g_2<gg.i_2> task) {
                        if (task.u()) {
                            boolean deleted = false;
                            // A missing result or a null value counts as not deleted.
                            if (task.q() != null) {
                                if (task.q().a != null) {
                                    deleted = (boolean) task.q().a;
                                }
                            }
                            if (deleted) {
                                // Id of an account that was deleted was removed and we can try linking now
                                LinkAuthProvidersActivity activity = LinkAuthProviderCallback.this.activity;
                                te.g_2 currentUser = LinkAuthProviderCallback.this.user;
                                te.c_2 currentProvider = LinkAuthProviderCallback.this.provider;
                                // The retry passes false, so a second collision ends in
                                // handleCredentialConflict instead of looping.
                                currentUser.U(currentProvider)
                                        .c(activity, new LinkAuthProviderCallback(activity, currentProvider, currentUser, false));
                            } else {
                                LinkAuthProvidersActivity.handleCredentialConflict(activity, provider);
                            }
                        } else {
                            // A failed function call is reported as a link error and logged.
                            LinkAuthProvidersActivity.handleLinkError(activity, provider);
                            AppLogger.logException(task.p());
                        }
                    }

                });

            } else {
                LinkAuthProvidersActivity.handleCredentialConflict(activity, provider);
            }
        } else {
            LinkAuthProvidersActivity.handleLinkError(activity, provider);
            AppLogger.logException(task.p());
        }
    }
}
