package com.nortalia.android.activities;

import android.accounts.Account;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Click handler for the Google Fit row. It marks the view as linking and, after a successful call
 * through the fitness client, shows the row as not linked.
 */
public class GoogleLinkListener implements View.OnClickListener {

    public final LinkServicesActivity activity;

    public GoogleLinkListener(LinkServicesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.googleFitView.setLinking(true);
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        // With no last signed-in account nothing further runs, so the view stays in the linking
        // state.
        if (account != null) {
            // Turns Google Fit off for the account before signing out of it.
            Fitness.getConfigClient(activity, account)
                    .disableFit().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    // Success marks the view not linked; failure only sets the error flag.
                    if (task.isSuccessful()) {
                        // Copy the default sign-in options the same way the options builder does
                        GoogleSignInOptions gso2 = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build();
                        // The view is set to not linked right after signOut() is called, without
                        // waiting for a result.
                        GoogleSignIn.getClient(activity, gso2).signOut();
                        activity.googleFitView.setLinked(false);
                    } else {
                        activity.googleFitView.setLinkError(true);
                    }
                }
            });
        }
    }
}
