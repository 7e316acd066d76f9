/*
 * Runs the sign-in screen. It checks Google Play services first, sends a user who is already
 * signed in straight to routing, and otherwise connects the Google and Facebook sign-in results to
 * Firebase Auth. Once Firebase accepts a credential, completeSignIn runs the claims, Firestore and
 * token syncs side by side, then navigateAfterSignIn picks the next screen from the local
 * UserProfile. initUserData has to run before any sync, because every sync callback writes into
 * userProfile inside userRealm transactions. The reactivation dialogs call a cloud function, clear
 * the local flag and route again, while onDestroy releases both realms and any service binding.
 */
package app.signin;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.nortalia.android.R;
import com.nortalia.android.activities.FitnessActivityActivity;
import com.nortalia.android.activities.MainActivity;
import com.nortalia.android.activities.SplashScreenActivity;
import com.nortalia.android.activities.auth.SignInActivity;
import com.nortalia.android.activities.auth.SignUpActivity;
import com.nortalia.android.activities.auth.VerifyEmailActivity;
import com.nortalia.android.services.RunService;
import com.facebook.FacebookException;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Source;
import com.google.firebase.messaging.FirebaseMessaging;

import app.data.model.LivestreamSettings;
import app.data.model.UserProfile;
import app.listeners.FunctionCallOptions;
import app.listeners.FunctionCalls;
import app.util2.AppLogger;
import app.util2.AppUtils;
import app.util2.AuthHelper;
import app.util2.TraceLog;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import io.realm.Realm;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import com.google.firebase.FirebaseApp;
import com.google.firebase.installations.FirebaseInstallations;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;


import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import com.google.firebase.auth.FacebookAuthCredential;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthCredential;

import com.google.android.gms.common.GoogleApiAvailability;

import com.google.firebase.firestore.DocumentSnapshot;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;

abstract public class AuthActivity extends AppCompatActivity {
    /**
     * Set from the result of bindService and set to true again when the connection arrives.
     * onDestroy unbinds only while this is true.
     */
    public boolean serviceBound = false;
    public GoogleSignInClient googleSignInClient;
    public FirebaseAuth firebaseAuth;
    public CallbackManager callbackManager;
    public ProgressBar progressBar;
    /**
     * Opened lazily by initUserData for the current Firebase user and null until then. userProfile
     * belongs to this realm, so each write to it is wrapped in a transaction on this instance.
     * Closed in onDestroy.
     */
    public Realm userRealm = null;
    /**
     * Holds the LivestreamSettings row that the token updates write to. Opened together with
     * userRealm and closed in onDestroy.
     */
    public Realm appRealm = null;
    /**
     * After initUserData this is the profile object managed by userRealm. Every routing decision
     * in navigateAfterSignIn reads its flags.
     */
    public UserProfile userProfile = null;
    /**
     * The first LivestreamSettings row in appRealm. Realm's findFirst returns null when no such
     * row is stored.
     */
    public LivestreamSettings cachedUser = null;

    /**
     * Both sign-in callbacks call this when Firebase reports
     * ERROR_ACCOUNT_EXISTS_WITH_DIFFERENT_CREDENTIAL. The email fills the placeholder in the
     * message string. It is static so the callbacks can pass in the activity they hold.
     */
    public static void showAccountExistsDialog(final AuthActivity authActivity, String email) {
        final com.google.android.material.dialog.MaterialAlertDialogBuilder builder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(authActivity);

        builder.setTitle(authActivity.getString(R.string.g_information));
        builder.setIcon(R.drawable.ic_info);
        builder.setMessage(authActivity.getString(
                R.string.g_msg_sign_in_account_exists_with_different_credential, email));

        builder.setNegativeButton(authActivity.getString(R.string.g_ok), new AccountExistsOkListener(authActivity));

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * On a successful, non-null result it writes the messaging token to cachedUser, but only when
     * it differs, so an unchanged token opens no write transaction. Failures are only logged.
     * addOnCompleteListener returns the same token task, so completeSignIn can wait on it.
     */
    public static Task<String> updateFcmToken(final Realm appRealm, final LivestreamSettings cachedUser) {
        // The begin/end pair brackets the asynchronous fetch. updatePushToken and syncUserClaims
        // use the same label.
        TraceLog.begin("cirFirebaseAuth");

        return FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                TraceLog.end("cirFirebaseAuth");

                if (task.isSuccessful() && task.getResult() != null) {
                    if (!task.getResult().equals(cachedUser.getFcmToken())) {
                        // Realm only allows changes to a managed object inside a transaction on
                        // the realm that owns it.
                        appRealm.beginTransaction();
                        cachedUser.setFcmToken(task.getResult());
                        appRealm.commitTransaction();
                    }
                } else {
                    AppLogger.logException(task.getException());
                }
            }
        });
    }

    /**
     * Same flow as updateFcmToken, but the token is read through FirebaseInstallations and written to the
     * push-token field.
     */
    public static Task<String> updatePushToken(final Realm appRealm, final LivestreamSettings cachedUser) {
        // Uses the same trace label as updateFcmToken.
        TraceLog.begin("cirFirebaseAuth");

        final Task<String> task = FirebaseInstallations.getInstance(FirebaseApp.getInstance()).getId();

        task.addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                TraceLog.end("cirFirebaseAuth");

                if (task.isSuccessful() && task.getResult() != null) {
                    if (!task.getResult().equals(cachedUser.getFcmToken())) {
                        appRealm.beginTransaction();
                        cachedUser.setPushToken(task.getResult());
                        appRealm.commitTransaction();
                    }
                } else {
                    AppLogger.logException(task.getException());
                }
            }
        });

        // Returns the fetch task itself rather than a derived task, so callers join on the actual
        // ID lookup.
        return task;
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Copies the current configuration and pins fontScale to 1.0, so the system font-size
        // setting does not scale text on these screens. The override must be applied before the
        // activity's resources are first used, which attachBaseContext satisfies.
        Configuration overrideConfiguration = new Configuration(newBase.getResources().getConfiguration());
        overrideConfiguration.fontScale = 1.0f;
        applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch goes to AppUtils.clearFocusOnOutsideTouch first and is then dispatched
        // normally, so the return value is always the superclass result.
        AppUtils.clearFocusOnOutsideTouch(this, ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Hook for subclasses. onCreate calls it when nobody is signed in, and the server-refresh
     * branches call it right before showing a reactivation dialog.
     */
    public abstract void prepareSession();

    /**
     * Routes the signed-in user to the next screen: the reactivation dialogs for deleted or
     * deactivated accounts, SignUpActivity, VerifyEmailActivity, SplashScreenActivity,
     * or the already running RunService.
     *
     * @param useLocalData true to use the cached profile, false to refresh it from the server first.
     */
    public final void navigateAfterSignIn(final boolean useLocalData) {
        final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        // With no Firebase user nothing is routed and the current screen stays as it is.
        if (firebaseUser == null) {
            return;
        }

        final String uid = firebaseUser.getUid();

        AppLogger.crashlytics.setUserId(uid);

        // Loads or creates the profile. Later calls do nothing because userRealm is already set.
        initUserData();

        // The checks run in a fixed priority: deletion request, deactivation, unfinished sign-up,
        // unverified email, first install, then the running service. Each branch returns, so
        // exactly one destination is chosen. With useLocalData false, a flag seen locally is
        // checked against the server before acting. Example: local deactivatedAt is 1700000000000
        // but the refreshed claims carry no dea_ts, so syncUserClaims writes 0 and the recursive
        // call falls through to the sign-up check.
        if (userProfile.getDeleteRequestedAt() != 0) {
            if (useLocalData) {
                showReactivateAccountDialog(userProfile.getDeleteRequestedAt());
            } else {
                // The listener is bound to this activity. On failure no listener runs here,
                // because syncUserClaims handles errors itself by signing out.
                syncUserClaims().addOnSuccessListener(this, new OnSuccessListener<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        if (userProfile.getDeleteRequestedAt() != 0) {
                            prepareSession();
                            showReactivateAccountDialog(userProfile.getDeleteRequestedAt());
                        } else {
                            navigateAfterSignIn(false);
                        }
                    }
                });
            }

            // Returning here keeps the later checks from starting a second navigation while the
            // refresh is still pending.
            return;
        }

        if (userProfile.getDeactivatedAt() != 0) {
            if (useLocalData) {
                showDeactivatedAccountDialog(userProfile.getDeactivatedAt());
            } else {
                syncUserClaims().addOnSuccessListener(this, new OnSuccessListener<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        if (userProfile.getDeactivatedAt() != 0) {
                            prepareSession();
                            showDeactivatedAccountDialog(userProfile.getDeactivatedAt());
                        } else {
                            navigateAfterSignIn(false);
                        }
                    }
                });
            }

            return;
        }

        if (!userProfile.hasCompletedSignUp()) {
            if (useLocalData) {
                startActivity(new Intent(AuthActivity.this, SignUpActivity.class));
                finish();
            } else {
                // Unlike the two account-state checks, the sign-up and email checks refresh
                // through the Firestore sync, not the claims sync.
                syncEmailVerificationStatus().addOnSuccessListener(this, new OnSuccessListener<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        if (!userProfile.hasCompletedSignUp()) {
                            Intent intent = new Intent(AuthActivity.this, SignUpActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            navigateAfterSignIn(false);
                        }
                    }
                });
            }

            return;
        }

        //not yet verified
        if (!userProfile.isEmailVerified()) {
            if (useLocalData) {
                startActivity(new Intent(AuthActivity.this, VerifyEmailActivity.class));

                finish();
            } else {
                syncEmailVerificationStatus().addOnSuccessListener(this, new OnSuccessListener<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        if (!userProfile.isEmailVerified()) {
                            Intent intent = new Intent(AuthActivity.this, VerifyEmailActivity.class);

                            startActivity(intent);
                            finish();
                        } else {
                            navigateAfterSignIn(false);
                        }
                    }
                });
            }

            return;
        }

        //first install not yet completed
        if (!userProfile.hasCompletedFirstInstall()) {
            Intent intent = new Intent(AuthActivity.this, SplashScreenActivity.class);

            intent.putExtra(SplashScreenActivity.FIRST_INSTALL_EXTRA, true);

            startActivity(intent);

            finish();

            return;
        }

        //if the run service is already running, bind to it
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Passing Integer.MAX_VALUE puts no cap on the size of the returned list, so the scan does
        // not miss RunService because of a length limit.
        boolean isServiceRunning = false;

        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (RunService.class.getName().equals(service.service.getClassName())) {
                isServiceRunning = true;

                break;
            }
        }

        if (isServiceRunning) {
            //bind service
            Intent intent = new Intent(this, RunService.class);
            // Only when the bind succeeds does serviceConnection later build the activity stack
            // and finish this screen. BIND_AUTO_CREATE is passed although the service was found
            // running.
            serviceBound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } else {
            // When no run is in progress, a normal launch goes through the splash screen.
            startActivity(new Intent(this, SplashScreenActivity.class));
            finish();
        }
    }

    /**
     * On connect it builds a two-screen back stack with MainActivity at the bottom and the
     * service's own activity intent on top, marked as started from the notification, so pressing
     * back from the run screen returns to MainActivity. startActivities launches both at once and
     * this screen then finishes. The binding itself is released in onDestroy because serviceBound
     * is true.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName arg0, IBinder binder) {
            serviceBound = true;
            RunService.LocalBinder localBinder = (RunService.LocalBinder) binder;

            RunService service = localBinder.getService();
            List<Intent> newIntents = new ArrayList<>();
            Intent activityIntent = new Intent(AuthActivity.this, MainActivity.class);

            newIntents.add(activityIntent);

            // add the service's activity intent on top of MainActivity
            activityIntent = service.activityIntent;
            // The extra is set on the intent object the service holds, not on a new intent.
            activityIntent.putExtra(FitnessActivityActivity.EXTRA_STARTED_FROM_SERVICE_NOTIFICATION,
                    true);
            newIntents.add(activityIntent);

            AuthActivity.this.startActivities(newIntents.toArray(new Intent[0]));

            AuthActivity.this.finish();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
        }
    };

    /**
     * Called by the Google and Facebook callbacks with "google" or "facebook". It logs the
     * Firebase Analytics LOGIN event with that method, stores the method on the profile, starts
     * the syncs, and routes only after all of them have finished.
     */
    public void completeSignIn(String method) {
        progressBar.setVisibility(View.VISIBLE);
        final Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.METHOD, method);
        FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.LOGIN, bundle);

        final List<Task<?>> tasks = new ArrayList<>();

        // Must come before the transaction below, because it opens userRealm and creates
        // userProfile when none is stored yet.
        initUserData();

        userRealm.beginTransaction();
        (userProfile).setLoginMethod(method);
        userRealm.commitTransaction();

        Task<Void> syncUserClaimsTask = AuthActivity.this.syncUserClaims();
        if (syncUserClaimsTask != null) {
            tasks.add(syncUserClaimsTask);
        }

        Task<DocumentSnapshot> syncEmailVerificationTask =
                AuthActivity.this.syncEmailVerificationStatus();

        if (syncEmailVerificationTask != null) {
            tasks.add(syncEmailVerificationTask);
        }

        // The token uploads are decided from the local profile as it stands before the syncs
        // finish, so a profile whose sign-up is completed only on the server gets no token update
        // in this pass.
        if (userProfile.hasCompletedSignUp()) {
            tasks.add(updatePushToken(appRealm, cachedUser));
            tasks.add(updateFcmToken(appRealm, cachedUser));
        }

        // Routing uses local data (true) because the syncs have just written fresh values into the
        // profile, which avoids a second round of server reads.
        if (!tasks.isEmpty()) {
            // called once all tasks have completed, successfully or not
            Tasks.whenAllComplete(tasks)
                    .addOnCompleteListener(this, new OnCompleteListener<List<Task<?>>>() {
                        @Override
                        public void onComplete(@NonNull Task<List<Task<?>>> task) {
                            tasks.clear();
                            navigateAfterSignIn(true);
                        }
                    });
        } else {
            navigateAfterSignIn(true);
        }
    }

    /**
     * Formats the timestamp as a long US-style date in the device's zone, so 86400000 in a UTC
     * zone becomes "January 2, 1970". Cancel signs out through AuthHelper and hides the progress
     * bar. Reactivate calls the cloud function cancelDeleteAccountRequest in the region named by
     * cf_main_region. Because the dialog cannot be dismissed, one of the two buttons must be
     * chosen.
     */
    public final void showReactivateAccountDialog(long deleteRequestedAt) {
        DateTimeFormatter dateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG)
                .withLocale(Locale.US).withZone(ZoneId.systemDefault());

        String dateTime = dateFormatter.format(Instant.ofEpochMilli(deleteRequestedAt));

        com.google.android.material.dialog.MaterialAlertDialogBuilder builder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(this);

        builder.setTitle(getString(R.string.delete_account_deleted_account));
        builder.setIcon(R.drawable.ic_warning);
        builder.setMessage(getString(R.string.delete_account_delete_reactivate_msg, dateTime));

        builder.setNegativeButton(getString(R.string.g_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AuthHelper.signOut(AuthActivity.this).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                });
            }
        });

        builder.setPositiveButton(getString(R.string.g_reactivate), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FirebaseFunctions endpoint = FirebaseFunctions.getInstance(getString(R.string.cf_main_region));
                HashMap<String, Object> data = new HashMap<>();

                FunctionCalls.call(endpoint, "cancelDeleteAccountRequest", data,
                                FunctionCallOptions.withEntry(data, "push", Boolean.TRUE),
                                FunctionCallOptions.create(endpoint, 5, Tasks.forResult(null)))
                        .addOnCompleteListener(AuthActivity.this, new OnCompleteListener<HttpsCallableResult>() {
                            @Override
                            public void onComplete(@NonNull Task<HttpsCallableResult> task) {
                                if (task.isSuccessful()) {
                                    // Zeroing the local flag before routing makes
                                    // navigateAfterSignIn(false) skip the deletion branch instead
                                    // of showing this dialog again. Routing then goes on to the
                                    // remaining checks with server refreshes.
                                    userRealm.beginTransaction();
                                    (userProfile).setDeleteRequestedAt(0L);
                                    userRealm.commitTransaction();

                                    navigateAfterSignIn(false);
                                } else {
                                    // On failure the error is only logged. The dialog has already
                                    // closed on the click, so the user stays on this screen with
                                    // nothing routed.
                                    AppLogger.logException(task.getException());
                                }
                            }
                        });
            }
        });
        builder.setCancelable(false);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Works like showReactivateAccountDialog for a deactivated account: same date format and
     * cancel behaviour, but reactivation calls enableAccount and clears deactivatedAt.
     */
    public final void showDeactivatedAccountDialog(long deactivatedAt) {
        DateTimeFormatter dateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG)
                .withLocale(Locale.US).withZone(ZoneId.systemDefault());

        String dateTime = dateFormatter.format(Instant.ofEpochMilli(deactivatedAt));

        com.google.android.material.dialog.MaterialAlertDialogBuilder builder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(this);

        builder.setTitle(getString(R.string.delete_account_deactivated_account));
        builder.setIcon(R.drawable.ic_warning);
        builder.setMessage(getString(R.string.delete_account_reactivate_msg, dateTime));

        builder.setNegativeButton(getString(R.string.g_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AuthHelper.signOut(AuthActivity.this).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                });
            }
        });

        builder.setPositiveButton(getString(R.string.g_reactivate), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FirebaseFunctions endpoint = FirebaseFunctions.getInstance(getString(R.string.cf_main_region));
                HashMap<String, Object> data = new HashMap<>();

                FunctionCalls.call(endpoint, "enableAccount", data,
                                FunctionCallOptions.withEntry(data, "push", Boolean.TRUE),
                                FunctionCallOptions.create(endpoint, 5, Tasks.forResult(null)))
                        .addOnCompleteListener(AuthActivity.this, new OnCompleteListener<HttpsCallableResult>() {
                            @Override
                            public void onComplete(@NonNull Task<HttpsCallableResult> task) {
                                if (task.isSuccessful()) {
                                    // Clearing deactivatedAt locally lets
                                    // navigateAfterSignIn(false) move past the deactivation
                                    // branch.
                                    userRealm.beginTransaction();
                                    (userProfile).setDeactivatedAt(0L);
                                    userRealm.commitTransaction();

                                    navigateAfterSignIn(false);
                                } else {
                                    AppLogger.logException(task.getException());
                                }
                            }
                        });
            }
        });
        builder.setCancelable(false);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            // Any result other than RESULT_OK, such as a cancelled picker, is dropped without
            // logging.
            if (resultCode == RESULT_OK) {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

                try {
                    final GoogleSignInAccount account =
                            task.getResult(ApiException.class);
                    // Only the ID token is used and the access token is passed as null. The ID
                    // token is present because onCreate's options call requestIdToken.
                    final GoogleAuthCredential credential = new GoogleAuthCredential(account.getIdToken(), null);
                    // Shown here and hidden again by GoogleSignInCallback once Firebase responds.
                    progressBar.setVisibility(View.VISIBLE);
                    firebaseAuth.signInWithCredential(credential).addOnCompleteListener(this, new GoogleSignInCallback(this, account));
                } catch (ApiException e) {
                    AppLogger.logException(e);
                }
            }
        } else if (requestCode == 2) {
            // When the user comes back from the Play services resolution, the whole task is
            // finished and sign-in starts fresh in SignInActivity.
            finishAffinity();
            startActivity(new Intent(this, SignInActivity.class));
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A user who is already signed in is routed with a server refresh and skips the rest of setup,
     * so on that path firebaseAuth, googleSignInClient and callbackManager are never assigned.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Check for Google Play Services
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int result = apiAvailability.isGooglePlayServicesAvailable(this, GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE);

        // A resolvable problem shows the system dialog with request code 2, which onActivityResult
        // handles. A problem that cannot be resolved closes the screen.
        if (result != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(result)) {
                Dialog versionErrorDialog = apiAvailability.getErrorDialog(this, result, 2);
                versionErrorDialog.show();
            } else {
                finish();
            }

            return;
        }

        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            navigateAfterSignIn(false);

            return;
        }

        prepareSession();

        // Configure sign-in to request the user's Email and an ID token.
        firebaseAuth = FirebaseAuth.getInstance();
        // Requesting the ID token for the default web client ID is what gives onActivityResult a
        // token it can turn into a Firebase credential.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(getString(R.string.default_web_client_id))
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        googleSignInClient = GoogleSignIn.getClient(this, gso);

        // onActivityResult used to pass control to the callbackManager.
        callbackManager = CallbackManager.Factory.create();

        // A successful Facebook login becomes a Firebase credential from the access token, and
        // FacebookSignInCallback handles the outcome. A cancel does nothing and an error is only
        // logged.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                AccessToken accessToken = loginResult.getAccessToken();
                FacebookAuthCredential credential = new FacebookAuthCredential(accessToken.getToken());
                progressBar.setVisibility(View.VISIBLE);
                firebaseAuth.signInWithCredential(credential).addOnCompleteListener(AuthActivity.this, new FacebookSignInCallback(AuthActivity.this, accessToken));
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
                AppLogger.logException(exception);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Both realms are opened only by initUserData, so they may still be null here.
        if (userRealm != null) {
            userRealm.close();
        }

        if (appRealm != null) {
            appRealm.close();
        }

        // The flag guard matters because unbindService throws IllegalArgumentException for a
        // connection that is not registered.
        if (serviceBound) {
            unbindService(serviceConnection);
        }
    }

    /**
     * Forces a fresh ID token so the custom claims reflect the server right now. "admin" and
     * "analyticsId" are each read in their own try, so a bad type in one does not block the other.
     * The timestamp claims accept either Long or Integer and treat anything else as 0. Requires a
     * signed-in user, because firebaseUser is used without a null check before the request, and
     * requires initUserData to have run. On failure it logs, signs out through
     * AuthHelper.signOutAndNavigate and finishes this screen.
     */
    public final Task syncUserClaims() {
        boolean forceRefresh = true;
        final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        TraceLog.begin("cirFirebaseAuth");

        Task<GetTokenResult> task = firebaseUser.getIdToken(forceRefresh);

        task.addOnCompleteListener(this, new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(@NonNull Task<GetTokenResult> task) {
                Long deactivatedAt;
                Long deleteRequestedAt;

                TraceLog.end("cirFirebaseAuth");

                if (task.isSuccessful()) {
                    try {
                        Boolean isAdmin = (Boolean) task.getResult().getClaims().get("admin");

                        if (isAdmin != null) {
                            userRealm.beginTransaction();
                            (userProfile).setAdmin(isAdmin);
                            userRealm.commitTransaction();
                        }
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                    try {
                        String analyticsId = (String) task.getResult().getClaims().get("analyticsId");

                        if (analyticsId != null) {
                            userRealm.beginTransaction();
                            (userProfile).setAnalyticsId(analyticsId);
                            userRealm.commitTransaction();
                        }
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }

                    Object dea_ts = task.getResult().getClaims().get("dea_ts");

                    // A claim number can arrive as Integer or Long. Example: an Integer 5 becomes
                    // 5L, while an absent claim or a string becomes 0.
                    if (dea_ts instanceof Long) {
                        deactivatedAt = (Long) dea_ts;
                    } else if (dea_ts instanceof Integer) {
                        deactivatedAt = Long.valueOf((Integer) dea_ts);
                    } else {
                        deactivatedAt = 0L;
                    }

                    Object del_req_ts = task.getResult().getClaims().get("del_req_ts");

                    if (del_req_ts instanceof Long) {
                        deleteRequestedAt = (long) del_req_ts;
                    } else if (del_req_ts instanceof Integer) {
                        deleteRequestedAt = Long.valueOf((Integer) del_req_ts);
                    } else {
                        deleteRequestedAt = 0L;
                    }

                    // Both branches write, so a claim that has disappeared resets the stored
                    // timestamp to 0 rather than keeping an old value.
                    if (deleteRequestedAt != null && deleteRequestedAt != 0L) {
                        userRealm.beginTransaction();
                        (userProfile).setDeleteRequestedAt(deleteRequestedAt);
                        userRealm.commitTransaction();

                    } else {
                        userRealm.beginTransaction();
                        (userProfile).setDeleteRequestedAt(0);
                        userRealm.commitTransaction();
                    }

                    if (deactivatedAt != null && deactivatedAt != 0L) {
                        userRealm.beginTransaction();
                        (userProfile).setDeactivatedAt(deactivatedAt);
                        userRealm.commitTransaction();

                    } else {
                        userRealm.beginTransaction();
                        (userProfile).setDeactivatedAt(0);
                        userRealm.commitTransaction();
                    }
                } else {
                    AppLogger.logException(task.getException());

                    if (firebaseUser != null) {
                        AuthHelper.signOutAndNavigate(AuthActivity.this, true);

                        AuthActivity.this.finish();
                    }
                }
            }
        });

        return task;
    }

    /**
     * Reads usersAdmin/{uid} from the server only, with no cache fallback, so being offline counts
     * as a failure and leads to sign-out. An existing document marks the remote profile as
     * present. A missing document sets both the remote-profile flag and email verification to
     * false. Like syncUserClaims, it requires a current user and an initialized userRealm.
     */
    public final Task syncEmailVerificationStatus() {
        final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        final DocumentReference docRef =
                FirebaseFirestore.getInstance().collection("usersAdmin").document(
                        firebaseUser.getUid());

        TraceLog.begin("cirFirebaseFirestore");

        Task<DocumentSnapshot> task = docRef.get(Source.SERVER);

        task.addOnCompleteListener(this, new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                TraceLog.end("cirFirebaseFirestore");

                if (task.isSuccessful()) {
                    DocumentSnapshot doc = task.getResult();

                    if (doc != null && doc.exists()) {
                        userRealm.beginTransaction();
                        (userProfile).setRemoteProfileExists(true);
                        userRealm.commitTransaction();

                        // Verification is only upgraded here: once stored as true it is never
                        // recomputed from this document.
                        if (!userProfile.isEmailVerified()) {
                            // has not yet been set
                            boolean isEmailVerified =
                                    doc.contains("isEmailVerified") ? task.getResult().get(
                                            "isEmailVerified", Boolean.class) : false;

                            // verified if either Firebase Auth or the stored flag says so
                            isEmailVerified = firebaseUser.isEmailVerified() || isEmailVerified;

                            userRealm.beginTransaction();
                            (userProfile).setEmailVerified(isEmailVerified);
                            userRealm.commitTransaction();
                        }
                    } else {
                        userRealm.beginTransaction();
                        (userProfile).setRemoteProfileExists(false);
                        (userProfile).setEmailVerified(false);
                        userRealm.commitTransaction();
                    }
                } else if (firebaseUser != null) {
                    AuthHelper.signOutAndNavigate(AuthActivity.this, true);

                    AuthActivity.this.finish();
                }
            }
        });

        return task;
    }

    /**
     * Runs its body only while userRealm is null, so its effect happens at most once per activity,
     * and it does nothing when nobody is signed in. When no stored profile matches the user, it
     * builds a default one from the Firebase user: uid, the Facebook user ID if a Facebook token
     * is current, photo URL, email and display name.
     */
    public final void initUserData() {
        if (userRealm == null) {

            final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

            if (firebaseUser != null) {
                userRealm = AppUtils.getUserRealm(firebaseUser);
                appRealm = AppUtils.getAdminRealm();

                userProfile = AppUtils.findUserProfile(firebaseUser, userRealm);

                if (userProfile == null) {
                    userProfile = new UserProfile();
                    userProfile.initializeDefaults(this);

                    userProfile.setUuid(firebaseUser.getUid());

                    if (AccessToken.getCurrentAccessToken() != null) {
                        userProfile.setFacebookId(AccessToken.getCurrentAccessToken().getUserId());
                    }

                    if (firebaseUser.getPhotoUrl() != null) {
                        userProfile.getAvatar()
                                .setUrl(firebaseUser.getPhotoUrl().toString());
                    }

                    userProfile.setEmail(firebaseUser.getEmail());
                    userProfile.setDisplayName(firebaseUser.getDisplayName());

                    userRealm.beginTransaction();
                    // Reassigning to the returned managed copy is needed so that later
                    // transactional setters change the stored row, not the detached object built
                    // above.
                    userProfile = userRealm.copyToRealmOrUpdate(userProfile);
                    userRealm.commitTransaction();
                }

                // Loaded on every successful initialization, whether or not the profile already
                // existed.
                cachedUser = appRealm.where(LivestreamSettings.class).findFirst();
            }
        }
    }
}
