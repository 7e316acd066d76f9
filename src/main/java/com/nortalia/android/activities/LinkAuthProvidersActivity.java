package com.nortalia.android.activities;

import android.accounts.Account;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortalia.android.R;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import app.listeners.BaseActivity;
import app.listeners.FacebookLinkCallback;
import app.listeners.LinkAuthCompleteListener;
import app.listeners.LinkAuthRetryListener;
import app.model2.ActionButtonState;
import app.ui.AlertDialogBuilder;
import app.ui.adapter.LinkAccountAdapter;
import app.util2.ActivityStatsBinder;
import app.util2.AppLogger;
import app.util2.AppUtils;
import app.util2.AuthHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class LinkAuthProvidersActivity extends BaseActivity {

    /**
     * Passed as the third argument of showSnackbar for both unlink messages.
     */
    public static final int ZERO = 0;

    public ProgressBar progressBar;
    public TextView errorText;
    public RecyclerView linksList;
    public LinkAccountAdapter adapter;

    public d6.i_2 facebookCallbackManager;
    public ta.a_2 googleSignInClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops before any view is bound when the activity is already finishing.
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_link_auth_providers);
        setupToolbar(R.string.preference_title_authentification_providers);
        progressBar = findViewById(R.id.pb_link_accounts);
        errorText = findViewById(R.id.tv_link_accounts_error);
        linksList = findViewById(R.id.rv_link_accounts);

        // The spinner stays up until the task completes; each outcome below leaves exactly one of
        // the three views visible.
        progressBar.setVisibility(View.VISIBLE);
        errorText.setVisibility(View.GONE);
        linksList.setVisibility(View.GONE);

        // Connectivity is checked once, here; there is no retry from this screen.
        if (AppUtils.isNetworkConnected(this)) {
            user.X()
                    .c(this, new pc.c_2<Void>() {
                        @Override
                        public void a(pc.g_2<Void> task) {
                            if (task.u()) {
                                progressBar.setVisibility(View.GONE);
                                errorText.setVisibility(View.GONE);
                                linksList.setVisibility(View.VISIBLE);

                                // Created only on success, together with the adapter, so both stay
                                // null when the task fails or the device is offline.
                                facebookCallbackManager = new q8.d_2();
                                z8.u_2.a()
                                        .g(facebookCallbackManager, new FacebookLinkCallback(
                                                LinkAuthProvidersActivity.this, user));

                                adapter = new LinkAccountAdapter(buildProviderItems(user));
                                androidx.recyclerview.widget.q_2 itemDecorator =
                                        new androidx.recyclerview.widget.q_2(LinkAuthProvidersActivity.this,
                                                        1);

                                linksList.setLayoutManager(new LinearLayoutManager(LinearLayoutManager.VERTICAL, false));
                                // The list always holds exactly the two rows built in
                                // buildProviderItems.
                                linksList.setHasFixedSize(true);
                                linksList.g(itemDecorator);
                                linksList.setAdapter(adapter);
                            } else {
                                progressBar.setVisibility(View.GONE);
                                linksList.setVisibility(View.GONE);
                                errorText.setVisibility(View.VISIBLE);
                                errorText.setText(R.string.g_msg_unexpected_error);
                            }
                        }
                    });
        } else {
            progressBar.setVisibility(View.GONE);
            linksList.setVisibility(View.GONE);
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(R.string.g_msg_network_error);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 9001 is the request code of the Google sign-in intent
        if (requestCode == 9001) {
            // Any result other than RESULT_OK is ignored, and the list is not rebuilt here.
            if (resultCode == RESULT_OK) {
                pc.g_2<GoogleSignInAccount> signInAccountTask =
                        com.google.android.gms.auth.api.signin.a_2.c(data);

                try {
                    GoogleSignInAccount account = signInAccountTask.r(ApiException.class);
                    String idToken = account.c;
                    te.k_2 credential =
                            new te.k_2(idToken, null);
                    te.g_2 currentUser = user;

                    currentUser.U(credential)
                               .c(this, new LinkAuthProviderCallback(this, credential, currentUser, true));
                } catch (ApiException e) {
                    AppLogger.logException(e);
                }
            }
        } else {
            // Every request code other than 9001 goes to facebookCallbackManager, which is
            // assigned only after the task in onCreate succeeds.
            facebookCallbackManager.a(requestCode, resultCode, data);
        }
    }

    /**
     * Pressing OK rebuilds the rows so they match the user's current profiles.
     */
    public final void showCredentialInUseDialog() {
        AlertDialogBuilder dialog = new AlertDialogBuilder(this)
                .setTitle(getString(R.string.g_error))
                .setIcon(R.drawable.ic_error)
                .setMessage(getString(R.string.g_msg_link_account_credential_already_in_use))
                .setPositiveButton(getString(R.string.g_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                refreshAdapter(LinkAuthProvidersActivity.this);
                            }
                        });
        dialog.create().show();
    }

    /**
     * Pressing OK rebuilds the rows, the same as in the credential-in-use dialog.
     */
    public final void showUnexpectedErrorDialog() {
        AlertDialogBuilder dialog = new AlertDialogBuilder(this)
                .setTitle(getString(R.string.g_error))
                .setIcon(R.drawable.ic_error)
                .setMessage(getString(R.string.g_msg_unexpected_error))
                .setPositiveButton(getString(R.string.g_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                refreshAdapter(LinkAuthProvidersActivity.this);
                            }
                        });
        dialog.create().show();
    }

    //--------------------------- AUTH PROVIDERS ----------------------------------------------------

    public final List<ActionButtonState> buildProviderItems(te.g_2 user) {
        View.OnClickListener facebookLinkClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionButtonState tag = (ActionButtonState) view.getTag();

                // Updates the tapped row and redraws before the async work starts; refreshAdapter
                // later replaces the items with new ones.
                tag.enabled = true;
                adapter.notifyDataSetChanged();

                z8.u_2.a()
                        .d(LinkAuthProvidersActivity.this,
                                AuthHelper.getLoginPermissions());
            }
        };

        View.OnClickListener googleLinkClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionButtonState tag = (ActionButtonState) view.getTag();

                tag.enabled = true;
                adapter.notifyDataSetChanged();

                // Rebuilds the default sign-in options with the web client id as server client id
                GoogleSignInOptions defaultOptions = GoogleSignInOptions.L;
                new HashSet<>();
                new HashMap<>();
                Objects.requireNonNull(defaultOptions, "null reference");
                // A copy of the default scopes, so the adds and removes below leave
                // GoogleSignInOptions.L unchanged.
                HashSet<Scope> scopes = new HashSet<>(defaultOptions.b);
                boolean serverAuthCodeRequested = defaultOptions.E;
                boolean forceCodeForRefreshToken = defaultOptions.F;
                String serverClientId = defaultOptions.G;
                Account account = defaultOptions.c;
                String hostedDomain = defaultOptions.H;
                Map<Integer, ua.a_2> extensions = GoogleSignInOptions.L(defaultOptions.I);
                String logSessionId = defaultOptions.J;
                scopes.add(GoogleSignInOptions.N);
                String webClientId = getString(R.string.default_web_client_id);
                za.p_2.f(webClientId);
                za.p_2.b(serverClientId == null || serverClientId.equals(webClientId),
                        "two different server client ids provided");
                if (scopes.contains(GoogleSignInOptions.Q)) {
                    Scope scope = GoogleSignInOptions.P;
                    if (scopes.contains(scope)) {
                        scopes.remove(scope);
                    }
                }
                if (account == null || !scopes.isEmpty()) {
                    scopes.add(GoogleSignInOptions.O);
                }
                // webClientId is passed as the server client id; the default's serverClientId is
                // used only in the check above.
                GoogleSignInOptions googleSignInOptions =
                        new GoogleSignInOptions(3, new ArrayList<>(scopes), account, true,
                                serverAuthCodeRequested, forceCodeForRefreshToken,
                                webClientId, hostedDomain, extensions, logSessionId);

                // A new client is built on every Google link tap; handleCredentialConflict and
                // handleLinkError use this field, so they depend on a Google link tap having
                // happened.
                googleSignInClient = new ta.a_2(
                        LinkAuthProvidersActivity.this,
                        googleSignInOptions);

                GoogleSignInAccount lastAccount =
                        com.google.android.gms.auth.api.signin.a_2.b(LinkAuthProvidersActivity.this);

                // When an earlier Google account exists, f() runs first and the sign-in intent is
                // started from its callback whether or not that task succeeded.
                if (lastAccount != null) {
                    googleSignInClient.f()
                                      .c(LinkAuthProvidersActivity.this, new pc.c_2<Void>() {
                                          @Override
                                          public void a(pc.g_2<Void> task) {
                                              Intent intent =
                                                      googleSignInClient
                                                              .e();
                                              // This request code must stay equal to the one
                                              // checked in onActivityResult.
                                              startActivityForResult(intent,
                                                      9001);
                                          }
                                      });
                } else {
                    Intent intent = googleSignInClient.e();
                    startActivityForResult(intent, 9001);
                }
            }
        };

        View.OnClickListener facebookUnlinkClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionButtonState tag = (ActionButtonState) view.getTag();

                tag.enabled = true;
                adapter.notifyDataSetChanged();

                user.Z("facebook.com")
                        .c(LinkAuthProvidersActivity.this,
                                new pc.c_2<te.d_2>() {
                                    @Override
                                    public void a(pc.g_2<te.d_2> task) {
                                        if (task.u()) {
                                            progressDialog.a();

                                            // Only the Facebook unlink clears the session id and
                                            // the stored facebookId field; the Google unlink below
                                            // touches neither.
                                            userSession
                                                    .setFacebookId(null);
                                            progressDialog.i();

                                            // The Firestore write's result is not awaited; the
                                            // success snackbar is shown either way.
                                            FirebaseFirestore
                                                    .e()
                                                    .b("users")
                                                    .o(user.f())
                                                    .h("facebookId", wf.j_2.a);

                                            z8.u_2.a()
                                                        .e();

                                            ActivityStatsBinder.showSnackbar(
                                                    LinkAuthProvidersActivity.this,
                                                    getString(R.string.g_msg_account_unlinked_with_success),
                                                    ZERO, false);
                                        } else {
                                            ActivityStatsBinder.showErrorSnackbar(
                                                    LinkAuthProvidersActivity.this,
                                                    getString(R.string.g_msg_account_unlink_fail));
                                            AppLogger.logException(
                                                    task.p());
                                        }

                                        // Runs after both success and failure, so the rows are
                                        // rebuilt from the current profiles either way.
                                        refreshAdapter(LinkAuthProvidersActivity.this);
                                    }
                                });
            }
        };

        View.OnClickListener googleUnlinkClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionButtonState tag = (ActionButtonState) view.getTag();

                tag.enabled = true;
                adapter.notifyDataSetChanged();

                user.Z("google.com")
                        .c(LinkAuthProvidersActivity.this,
                                new pc.c_2<te.d_2>() {
                                    @Override
                                    public void a(pc.g_2<te.d_2> task) {
                                        if (task.u()) {
                                            ActivityStatsBinder.showSnackbar(
                                                    LinkAuthProvidersActivity.this,
                                                    getString(R.string.g_msg_account_unlinked_with_success),
                                                    ZERO, false);
                                        } else {
                                            ActivityStatsBinder.showErrorSnackbar(
                                                    LinkAuthProvidersActivity.this,
                                                    getString(R.string.g_msg_account_unlink_fail));
                                            AppLogger.logException(
                                                    task.p());
                                        }

                                        refreshAdapter(LinkAuthProvidersActivity.this);
                                    }
                                });
            }
        };

        boolean googleAuth = false;
        boolean facebookAuth = false;;
        int linkedAccounts = 0;

        // Only the google.com, facebook.com and password profiles are counted; any other provider
        // id leaves both flags and the count unchanged.
        for (te.r_2 profile : user.P()) {
            if (profile.h()
                       .equals("google.com")) {
                googleAuth = true;
                linkedAccounts++;
            } else if (profile.h()
                              .equals("facebook.com")) {
                facebookAuth = true;
                linkedAccounts++;
            } else if (profile.h()
                              .equals("password")) {
                linkedAccounts++;
            }
        }

        // A count of exactly 1 means the single counted provider is the only sign-in method, so
        // its button gets a false second flag; 0 counted (no google, facebook or password profile)
        // is treated like several. For example, Google plus password gives 2, so both rows get
        // true.
        boolean multiProvider = !(linkedAccounts == 1);

        ArrayList<ActionButtonState> providerActions = new ArrayList<>();
        // The second argument is false only when Google is linked and is the sole counted
        // provider.
        providerActions.add(new ActionButtonState(
                googleAuth,
                !googleAuth || multiProvider,
                getDrawable(R.drawable.ic_logo_google),
                getString(R.string.g_msg_link_google_account),
                googleLinkClick, googleUnlinkClick));
        // The second argument is false only when Facebook is linked and is the sole counted
        // provider.
        providerActions.add(new ActionButtonState(
                facebookAuth,
                !facebookAuth || multiProvider,
                getDrawable(R.drawable.ic_logo_facebook),
                getString(R.string.g_msg_link_facebook_account),
                facebookLinkClick, facebookUnlinkClick));
        return providerActions;
    }

    /**
     * Does nothing until the adapter exists, which happens only after the task in onCreate
     * succeeds. Items are rebuilt from the FirebaseAuth instance rather than from the activity's
     * user field.
     */
    public static void refreshAdapter(LinkAuthProvidersActivity activity) {
        if (activity.adapter != null) {
            activity.adapter.items =
                    activity.buildProviderItems(FirebaseAuth.getInstance()
                                                            .f);
            activity.adapter.a.b();
        }
    }

    /**
     * Only facebook.com and google.com are handled; any other provider id does nothing.
     */
    public static void handleCredentialConflict(
            LinkAuthProvidersActivity activity, te.c_2 data) {
        if ("facebook.com".equals(data.J())) {
            z8.u_2.a().e();
            activity.showCredentialInUseDialog();
        } else if ("google.com".equals(data.J())) {
            activity.googleSignInClient.f()
                                       .e(new LinkAuthRetryListener(activity));
        }
    }

    /**
     * Same provider split as handleCredentialConflict, with a different listener and dialog.
     */
    public static void handleLinkError(LinkAuthProvidersActivity activity,
            te.c_2 data) {
        if ("facebook.com".equals(data.J())) {
            z8.u_2.a().e();
            activity.showUnexpectedErrorDialog();
        } else if ("google.com".equals(data.J())) {
            activity.googleSignInClient.f()
                                       .e(new LinkAuthCompleteListener(activity));
        }
    }
}
