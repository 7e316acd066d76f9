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

import apiutil.PendingResultTasks;
import authclient.GoogleSignInClient;
import authext.ClientExtension;
import fitness.FitnessAccountOptions;
import fitness.FitnessConfigClient;
import fitnessapi.TrainingAdapter;
import tasks.OnCompleteListener;
import tasks.Task;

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
            com.google.android.gms.common.api.c_2 apiClient =
                    new FitnessConfigClient(activity, new FitnessAccountOptions(activity, account)).apiClient;
            PendingResultTasks.toVoidTask(apiClient.b(new TrainingAdapter(apiClient))).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    // Success marks the view not linked; failure only sets the error flag.
                    if (task.isSuccessful()) {
                        // Copy the default sign-in options the same way the options builder does
                        GoogleSignInOptions gso = GoogleSignInOptions.L;
                        new HashSet<>();
                        new HashMap<>();
                        Objects.requireNonNull(gso, "null reference");
                        // A new set, so the removal and addition below never alter the shared
                        // default options.
                        Set<Scope> scopes = new HashSet<>(gso.b);
                        boolean serverAuthCodeRequested = gso.E;
                        boolean forceCodeForRefreshToken = gso.F;
                        boolean idTokenRequested = gso.D;
                        String serverClientId = gso.G;
                        Account optionsAccount = gso.c;
                        String hostedDomain = gso.H;
                        Map<Integer, ClientExtension> extensions = GoogleSignInOptions.L(gso.I);
                        String logSessionId = gso.J;
                        // When the scopes hold GoogleSignInOptions.Q, GoogleSignInOptions.P is
                        // dropped if present.
                        if (scopes.contains(GoogleSignInOptions.Q)) {
                            Scope scope = GoogleSignInOptions.P;
                            if (scopes.contains(scope)) {
                                scopes.remove(scope);
                            }
                        }
                        // An ID-token request adds scope O when no account is set or any scope
                        // remains.
                        if (idTokenRequested && (optionsAccount == null || !scopes.isEmpty())) {
                            scopes.add(GoogleSignInOptions.O);
                        }
                        GoogleSignInOptions gso2 = new GoogleSignInOptions(3, new ArrayList<>(scopes), optionsAccount,
                                idTokenRequested, serverAuthCodeRequested, forceCodeForRefreshToken, serverClientId,
                                hostedDomain, extensions, logSessionId);
                        // The view is set to not linked right after f() is called, without waiting
                        // for a result.
                        new GoogleSignInClient(activity, gso2).f();
                        activity.googleFitView.setLinked(false);
                    } else {
                        activity.googleFitView.setLinkError(true);
                    }
                }
            });
        }
    }
}
