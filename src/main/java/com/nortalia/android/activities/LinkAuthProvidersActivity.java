/*
 * Shows the signed-in user's Google and Facebook sign-in providers as a two-row list with link and
 * unlink actions. The list appears only when the network is up and the account reload succeeds;
 * otherwise an error text takes its place. onCreate builds the Facebook callback manager and the
 * adapter from buildProviderItems. Link taps start a provider flow whose results come back through
 * onActivityResult, and unlink taps run a task on the user. Most completion paths end in
 * refreshAdapter, which rebuilds the rows from the current FirebaseAuth user, and the static
 * handlers route a failed link to a dialog or a Google client task by provider string.
 */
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
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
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
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthCredential;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.firestore.FieldValue;

/**
 * The static helpers take the activity as a parameter and reach adapter, googleSignInClient and
 * the dialogs through that reference, so these members are public or package-visible.
 */
public class LinkAuthProvidersActivity extends BaseActivity {

    /**
     * Passed as the third argument of ActivityStatsBinder.showSnackbar after each successful
     * unlink.
     */
    public static final int ZERO = 0;

    public ProgressBar progressBar;
    public TextView errorText;
    public RecyclerView linksList;
    /**
     * Stays null until the account reload in onCreate succeeds, which is why refreshAdapter checks
     * it before rebuilding.
     */
    public LinkAccountAdapter adapter;

    /**
     * Null until the reload succeeds; onActivityResult only forwards results to it once it is set.
     */
    public com.facebook.CallbackManager facebookCallbackManager;
    /**
     * Replaced on every Google link tap, or created on demand by obtainGoogleSignInClient when a
     * link-error path needs it first.
     */
    public com.google.android.gms.auth.api.signin.GoogleSignInClient googleSignInClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the activity is already finishing after super.onCreate, returning here skips the
        // layout and every later step, so no views are touched.
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_link_auth_providers);
        setupToolbar(R.string.preference_title_authentification_providers);
        progressBar = findViewById(R.id.pb_link_accounts);
        errorText = findViewById(R.id.tv_link_accounts_error);
        linksList = findViewById(R.id.rv_link_accounts);

        // Starts in a loading state with only the progress bar visible until the reload result
        // decides between the list and the error text.
        progressBar.setVisibility(View.VISIBLE);
        errorText.setVisibility(View.GONE);
        linksList.setVisibility(View.GONE);

        // Offline, the reload is never attempted and the network error text is shown instead.
        if (AppUtils.isNetworkConnected(this)) {
            // The listener is registered with the activity as scope, so Play services removes it
            // when the activity stops and it does not run against a stopped screen.
            account.reload()
                    .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (task.isSuccessful()) {
                                progressBar.setVisibility(View.GONE);
                                errorText.setVisibility(View.GONE);
                                linksList.setVisibility(View.VISIBLE);

                                // The callback manager is created only here, after a successful
                                // reload, and handed to the Facebook LoginManager together with a
                                // FacebookLinkCallback for the same account.
                                facebookCallbackManager = com.facebook.CallbackManager.Factory.create();
                                com.facebook.login.LoginManager.getInstance()
                                        .g(facebookCallbackManager, new FacebookLinkCallback(
                                                LinkAuthProvidersActivity.this, account));

                                // Rows are built from the freshly reloaded account, so the linked
                                // state reflects the server side at this moment.
                                adapter = new LinkAccountAdapter(buildProviderItems(account));
                                // The orientation argument 1 is the RecyclerView VERTICAL
                                // constant, matching the vertical LinearLayoutManager below.
                                androidx.recyclerview.widget.DividerItemDecoration itemDecorator =
                                        new androidx.recyclerview.widget.DividerItemDecoration(LinkAuthProvidersActivity.this,
                                                        1);

                                linksList.setLayoutManager(new LinearLayoutManager(LinkAuthProvidersActivity.this, LinearLayoutManager.VERTICAL, false));
                                // buildProviderItems always returns exactly two rows, so the list
                                // size does not depend on its contents.
                                linksList.setHasFixedSize(true);
                                linksList.addItemDecoration(itemDecorator);
                                linksList.setAdapter(adapter);
                            } else {
                                // A failed reload shows the generic unexpected-error text rather
                                // than the network message used for the offline case.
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
        // Super runs first so that any result handling in the base class still happens before this
        // screen's own routing.
        super.onActivityResult(requestCode, resultCode, data);

        // 9001 is the request code of the Google sign-in intent
        if (requestCode == 9001) {
            // Any result other than RESULT_OK rebuilds the list.
            if (resultCode == RESULT_OK) {
                // getResult(ApiException.class) throws when the Google sign-in in the returned
                // intent failed, which lands in the catch block below.
                Task<GoogleSignInAccount> signInAccountTask =
                        com.google.android.gms.auth.api.signin.GoogleSignIn.getSignedInAccountFromIntent(data);

                try {
                    GoogleSignInAccount account = signInAccountTask.getResult(ApiException.class);
                    String idToken = account.getIdToken();
                    // Only the id token is passed and the access token is null; the token exists
                    // because the link click handler builds the sign-in options with
                    // requestIdToken.
                    GoogleAuthCredential credential =
                            new GoogleAuthCredential(idToken, null);
                    // this.account is the activity field holding the Firebase user; the local
                    // GoogleSignInAccount named account shadows it in this block.
                    FirebaseUser currentUser = this.account;

                    // The outcome is handled by LinkAuthProviderCallback, which receives the
                    // credential, the Firebase user and the flag true.
                    currentUser.U(credential)
                               .addOnCompleteListener(this, new LinkAuthProviderCallback(this, credential, currentUser, true));
                } catch (ApiException e) {
                    AppLogger.logException(e);
                    // The dialog's OK button rebuilds the list, replacing the row whose flag the
                    // link tap had set.
                    showUnexpectedErrorDialog();
                }
            } else {
                refreshAdapter(this);
            }
        } else {
            // Every request code other than 9001 goes to facebookCallbackManager once it is
            // assigned, which happens only after the task in onCreate succeeds.
            if (facebookCallbackManager != null) {
                facebookCallbackManager.a(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Shown by handleCredentialConflict for Facebook; pressing OK rebuilds the rows from the
     * current user.
     */
    public final void showCredentialInUseDialog() {
        MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(this)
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
     * Used after a Google sign-in ApiException and by handleLinkError for Facebook; like the
     * conflict dialog, OK rebuilds the list.
     */
    public final void showUnexpectedErrorDialog() {
        MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(this)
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

    public final List<ActionButtonState> buildProviderItems(FirebaseUser user) {
        // Every handler casts view.getTag() to ActionButtonState, so the adapter must tag each
        // button view with its row state or the cast throws.
        View.OnClickListener facebookLinkClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionButtonState tag = (ActionButtonState) view.getTag();

                // The tapped row's enabled flag is set and the list redrawn before the
                // asynchronous provider flow starts.
                tag.enabled = true;
                adapter.notifyDataSetChanged();

                // Passes the activity and the permissions from AuthHelper to the Facebook
                // LoginManager; activity results with any request code other than 9001 are
                // forwarded to facebookCallbackManager.
                com.facebook.login.LoginManager.getInstance()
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
                String webClientId = getString(R.string.default_web_client_id);
                GoogleSignInOptions googleSignInOptions =
                        new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                .requestIdToken(webClientId)
                                .build();

                // A new client is built on every Google link tap; handleCredentialConflict and
                // handleLinkError build the client when it is missing (a recreated screen).
                googleSignInClient = com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(
                        LinkAuthProvidersActivity.this,
                        googleSignInOptions);

                // When a Google account is still remembered, the client task runs first and the
                // sign-in intent is started only on its completion; otherwise the intent starts at
                // once.
                GoogleSignInAccount lastAccount =
                        com.google.android.gms.auth.api.signin.GoogleSignIn.getLastSignedInAccount(LinkAuthProvidersActivity.this);

                if (lastAccount != null) {
                    googleSignInClient.f()
                                      .addOnCompleteListener(LinkAuthProvidersActivity.this, new OnCompleteListener<Void>() {
                                          @Override
                                          public void onComplete(Task<Void> task) {
                                              // The field is read when the task completes, so if
                                              // another tap replaced googleSignInClient in the
                                              // meantime, the newer client supplies the intent.
                                              Intent intent =
                                                      googleSignInClient
                                                              .e();
                                              startActivityForResult(intent,
                                                      9001);
                                          }
                                      });
                } else {
                    Intent intent = googleSignInClient.e();
                    // The request code 9001 must match the check in onActivityResult, or the
                    // Google result would be routed to the Facebook callback manager.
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

                // On success the Facebook unlink clears the stored Facebook id locally and in
                // Firestore, calls logOut on LoginManager and shows a snackbar; on failure it
                // shows an error snackbar and logs the exception.
                user.Z("facebook.com")
                        .addOnCompleteListener(LinkAuthProvidersActivity.this,
                                new OnCompleteListener<AuthResult>() {
                                    @Override
                                    public void onComplete(Task<AuthResult> task) {
                                        if (task.isSuccessful()) {
                                            // The local profile change is made between
                                            // beginTransaction and commitTransaction on realm.
                                            realm.beginTransaction();

                                            userProfile
                                                    .setFacebookId(null);
                                            realm.commitTransaction();

                                            // The Firestore write targets the users document
                                            // chosen by user.f(); its task is not awaited, so the
                                            // snackbar and refresh follow without waiting for it.
                                            FirebaseFirestore
                                                    .e()
                                                    .b("users")
                                                    .o(user.f())
                                                    .h("facebookId", wf.j_2.a);


                                            com.facebook.login.LoginManager.getInstance()
                                                        .logOut();

                                            ActivityStatsBinder.showSnackbar(
                                                    LinkAuthProvidersActivity.this,
                                                    getString(R.string.g_msg_account_unlinked_with_success),
                                                    ZERO, false);
                                        } else {
                                            ActivityStatsBinder.showErrorSnackbar(
                                                    LinkAuthProvidersActivity.this,
                                                    getString(R.string.g_msg_account_unlink_fail));
                                            AppLogger.logException(
                                                    task.getException());
                                        }

                                        // Both outcomes rebuild the list, which replaces the
                                        // tapped row and its flag with fresh state.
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

                // Unlike the Facebook path, a successful Google unlink only shows a snackbar; no
                // local profile or Firestore field is changed.
                user.Z("google.com")
                        .addOnCompleteListener(LinkAuthProvidersActivity.this,
                                new OnCompleteListener<AuthResult>() {
                                    @Override
                                    public void onComplete(Task<AuthResult> task) {
                                        if (task.isSuccessful()) {
                                            ActivityStatsBinder.showSnackbar(
                                                    LinkAuthProvidersActivity.this,
                                                    getString(R.string.g_msg_account_unlinked_with_success),
                                                    ZERO, false);
                                        } else {
                                            ActivityStatsBinder.showErrorSnackbar(
                                                    LinkAuthProvidersActivity.this,
                                                    getString(R.string.g_msg_account_unlink_fail));
                                            AppLogger.logException(
                                                    task.getException());
                                        }

                                        refreshAdapter(LinkAuthProvidersActivity.this);
                                    }
                                });
            }
        };

        // Only the provider strings google.com, facebook.com and password count toward
        // linkedAccounts, and any other provider entry is ignored.
        boolean googleAuth = false;
        boolean facebookAuth = false;;
        int linkedAccounts = 0;

        for (UserInfo profile : user.getProviderData()) {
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

        // True for any count other than 1, including 0. For a user with only google.com the count
        // is 1, so multiProvider is false. The Google row then gets false as its second argument
        // from false || false, and the Facebook row gets true from !false.
        boolean multiProvider = !(linkedAccounts == 1);

        // The order is fixed, with Google first and Facebook second, and each row carries both its
        // link and its unlink click handler.
        ArrayList<ActionButtonState> providerActions = new ArrayList<>();
        // The second argument is false only when this provider is linked and is the sole counted
        // provider, as in a Google-only user.
        providerActions.add(new ActionButtonState(
                googleAuth,
                !googleAuth || multiProvider,
                getDrawable(R.drawable.ic_logo_google),
                getString(R.string.g_msg_link_google_account),
                googleLinkClick, googleUnlinkClick));
        providerActions.add(new ActionButtonState(
                facebookAuth,
                !facebookAuth || multiProvider,
                getDrawable(R.drawable.ic_logo_facebook),
                getString(R.string.g_msg_link_facebook_account),
                facebookLinkClick, facebookUnlinkClick));
        return providerActions;
    }

    /**
     * Static and keyed on the passed activity; it does nothing until the adapter exists, which is
     * the case before a successful reload.
     */
    public static void refreshAdapter(LinkAuthProvidersActivity activity) {
        if (activity.adapter != null) {
            // Rebuilds the rows from FirebaseAuth's current user rather than the account field,
            // replacing the adapter's item list before notifying it.
            activity.adapter.items =
                    activity.buildProviderItems(FirebaseAuth.getInstance()
                                                            .getCurrentUser());
            activity.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Routes on the string from data.J(). For facebook.com it logs out of LoginManager and shows
     * the credential-in-use dialog. For google.com it runs a task on the Google client and hands
     * its completion to LinkAuthRetryListener. Any other string does nothing.
     */
    public static void handleCredentialConflict(
            LinkAuthProvidersActivity activity, AuthCredential data) {
        if ("facebook.com".equals(data.J())) {
            com.facebook.login.LoginManager.getInstance().logOut();
            activity.showCredentialInUseDialog();
        } else if ("google.com".equals(data.J())) {
            activity.obtainGoogleSignInClient().f()
                                       .addOnCompleteListener(new LinkAuthRetryListener(activity));
        }
    }

    /**
     * Creates the client with the same default options and web client id as the Google link tap,
     * but only when none exists yet; otherwise the existing client is reused.
     */
    private com.google.android.gms.auth.api.signin.GoogleSignInClient obtainGoogleSignInClient() {
        if (googleSignInClient == null) {
            GoogleSignInOptions options =
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestIdToken(getString(R.string.default_web_client_id))
                            .build();
            googleSignInClient = com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(this, options);
        }
        return googleSignInClient;
    }

    /**
     * Follows the same routing as handleCredentialConflict but shows the unexpected-error dialog
     * for Facebook and completes the Google client task into LinkAuthCompleteListener. Other
     * provider strings are ignored.
     */
    public static void handleLinkError(LinkAuthProvidersActivity activity,
            AuthCredential data) {
        if ("facebook.com".equals(data.J())) {
            com.facebook.login.LoginManager.getInstance().logOut();
            activity.showUnexpectedErrorDialog();
        } else if ("google.com".equals(data.J())) {
            activity.obtainGoogleSignInClient().f()
                                       .addOnCompleteListener(new LinkAuthCompleteListener(activity));
        }
    }
}
