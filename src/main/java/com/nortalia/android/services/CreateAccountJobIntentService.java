/*
 * Creates a user account in three stages: an optional Firebase Auth sign-up, a local Realm
 * profile, then a server-side createAccount cloud function whose success marks that profile as
 * created. onHandleWork copies the intent extras into public fields and takes one of three paths.
 * Email/password sign-up creates the auth user first. A provider sign-up whose email was missing
 * sets the email through ReauthOnCompleteListener. Anything else goes straight to
 * createFirestoreUser. The fields, above all user and email, are shared with the listener classes
 * in this package, and success or handled failure is reported by local broadcast.
 */
package com.nortalia.android.services;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.functions.HttpsCallableResult;

import io.realm.Realm;
import io.realm.internal.RealmObjectProxy;

import app.data.model.Checkpoint;
import app.data.model.UserProfile;

import app.util2.AppLogger;
import app.util2.AppUtils;
import app.util2.CloudFunctionApi;
import app.util2.TraceLog;

public class CreateAccountJobIntentService extends JobIntentService {

    /**
     * Action of the local broadcast sent once the profile is marked created; the class-name prefix
     * keeps it distinct from other components' actions.
     */
    public static final String ACTION_ACCOUNT_CREATED =
            CreateAccountJobIntentService.class.getName() + ".ACTION_ACCOUNT_CREATED";
    public static final String ACTION_ACCOUNT_CREATION_ERROR =
            CreateAccountJobIntentService.class.getName() + ".ACTION_ACCOUNT_CREATION_ERROR";

    /**
     * Intent extra keys read by onHandleWork, each the class name plus a suffix; a missing numeric
     * extra reads as zero and a missing string as null.
     */
    public static final String EXTRA_IS_SIGN_UP_FROM_AUTH_PROVIDER_AND_EMAIL_IS_NULL =
            CreateAccountJobIntentService.class.getName() + ".EXTRA_IS_SIGN_UP_FROM_AUTH_PROVIDER_AND_EMAIL_IS_NULL";
    public static final String EXTRA_IS_EMAIL_PASSWORD_AUTH =
            CreateAccountJobIntentService.class.getName() + ".EXTRA_IS_EMAIL_PASSWORD_AUTH";
    public static final String EXTRA_EMAIL =
            CreateAccountJobIntentService.class.getName() + ".EXTRA_EMAIL";
    public static final String EXTRA_PASSWORD =
            CreateAccountJobIntentService.class.getName() + ".EXTRA_PASSWORD";
    public static final String EXTRA_DISPLAY_NAME =
            CreateAccountJobIntentService.class.getName() + ".EXTRA_DISPLAY_NAME";
    public static final String EXTRA_COUNTRY_CODE =
            CreateAccountJobIntentService.class.getName() + ".EXTRA_COUNTRY_CODE";
    public static final String EXTRA_BIRTHDATE =
            CreateAccountJobIntentService.class.getName() + ".EXTRA_BIRTHDATE";
    public static final String EXTRA_GENDER =
            CreateAccountJobIntentService.class.getName() + ".EXTRA_GENDER";
    public static final String EXTRA_HEIGHT =
            CreateAccountJobIntentService.class.getName() + ".EXTRA_HEIGHT";
    public static final String EXTRA_MASS =
            CreateAccountJobIntentService.class.getName() + ".EXTRA_MASS";
    public static final String EXTRA_MASS_TIMESTAMP =
            CreateAccountJobIntentService.class.getName() + ".EXTRA_MASS_TIMESTAMP";
    public static final String EXTRA_MASS_UNIT =
            CreateAccountJobIntentService.class.getName() + ".EXTRA_MASS_UNIT";
    public static final String EXTRA_HEIGHT_UNIT =
            CreateAccountJobIntentService.class.getName() + ".EXTRA_HEIGHT_UNIT";

    /**
     * Set at the start of onHandleWork; callbacks that run later check it for null before
     * broadcasting.
     */
    public LocalBroadcastManager broadcastManager;
    /**
     * These fields are filled from the intent on each onHandleWork call and read later by
     * saveUserToRealm, createFirestoreUser and the listener classes, so they must be set before
     * any of those run.
     */
    public boolean isSignUpFromAuthProviderAndEmailIsNull;
    /**
     * Selects the Firebase Auth sign-up path, marks a new profile's auth method as email, and is
     * passed to the cloud function.
     */
    public boolean isEmailPasswordAuth;
    /**
     * Used to create the auth user or to update its email; when null, saveUserToRealm stores the
     * auth user's own email instead.
     */
    public String email;
    public String password;
    public String displayName;
    public String countryCode;
    public long birthdate;
    /**
     * Held as a long but narrowed to int when passed to the cloud function.
     */
    public long gender;
    public double height;
    public double mass;
    /**
     * Becomes the timestamp of the mass Checkpoint and is also sent to the cloud function.
     */
    public long massTimestamp;
    /**
     * The two unit codes are stored only in the profile's units and are not sent to the cloud
     * function.
     */
    public long massUnit;
    public long heightUnit;
    /**
     * Reread from FirebaseAuth.getCurrentUser before use; it keys the Realm lookups and is the
     * user the reauth chain updates.
     */
    public FirebaseUser user;

    @Override
    public void onHandleWork(Intent
                             intent) {
        broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());

        isSignUpFromAuthProviderAndEmailIsNull =
                intent.getBooleanExtra(EXTRA_IS_SIGN_UP_FROM_AUTH_PROVIDER_AND_EMAIL_IS_NULL, false);
        isEmailPasswordAuth = intent.getBooleanExtra(EXTRA_IS_EMAIL_PASSWORD_AUTH, false);
        email = intent.getStringExtra(EXTRA_EMAIL);
        password = intent.getStringExtra(EXTRA_PASSWORD);
        displayName = intent.getStringExtra(EXTRA_DISPLAY_NAME);
        countryCode = intent.getStringExtra(EXTRA_COUNTRY_CODE);
        birthdate = intent.getLongExtra(EXTRA_BIRTHDATE, 0);
        gender = intent.getLongExtra(EXTRA_GENDER, 0);
        height = intent.getDoubleExtra(EXTRA_HEIGHT, 0);
        mass = intent.getDoubleExtra(EXTRA_MASS, 0.0);
        massTimestamp = intent.getLongExtra(EXTRA_MASS_TIMESTAMP, 0);
        massUnit = intent.getLongExtra(EXTRA_MASS_UNIT, 0);
        heightUnit = intent.getLongExtra(EXTRA_HEIGHT_UNIT, 0);

        // Both credentials are required; if either is missing, control falls to the other branches
        // even when isEmailPasswordAuth is true.
        if (isEmailPasswordAuth && email != null && password != null) {
            // User is doing email/password sign up
            FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
            AppLogger.log(Log.INFO,
                    "CreateAccountJobIntentService", "Creating firebase auth user with email and password.",
                    true, false);
            // The trace opened here is stopped in the completion callback, so its span covers the
            // network call.
            TraceLog.start("cirFirebaseAuth");
            firebaseAuth.createUserWithEmailAndPassword(email, password).addOnCompleteListener(
                    new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            TraceLog.stop("cirFirebaseAuth");
                            // A successful task with a null result or null user is still treated
                            // as failure.
                            if (task.isSuccessful() &&
                                    task.getResult() != null &&
                                    task.getResult().getUser() != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString(FirebaseAnalytics.Param.METHOD, "email");
                                FirebaseAnalytics.getInstance(CreateAccountJobIntentService.this)
                                        .logEvent(
                                                FirebaseAnalytics.Event.LOGIN,
                                                bundle);
                                // createFirestoreUser picks up the newly created user through
                                // getCurrentUser.
                                createFirestoreUser();
                            } else {
                                sendFailureBroadcast();
                                AppLogger.logException(task.getException());
                            }
                        }
                    });
        } else {
            // A provider sign-up without an email gets the email attached first;
            // ReauthOnCompleteListener then goes on to createFirestoreUser, or reauthenticates and
            // retries when Firebase requires a recent login.
            if (isSignUpFromAuthProviderAndEmailIsNull && email != null) {
                // User signed up with an auth provider and the email was initially null.
                user = FirebaseAuth.getInstance().getCurrentUser();
                if (user != null) {
                    // Set the email on the firebase auth user.
                    user.updateEmail(email).addOnCompleteListener(new ReauthOnCompleteListener(this));
                }
            } else {
                // Straight away create the firestore user.
                createFirestoreUser();
            }
        }
    }

    /**
     * Sends ACTION_ACCOUNT_CREATION_ERROR with no extras; it is used by the failure paths here and
     * in the listener classes.
     */
    public final void sendFailureBroadcast() {
        if (broadcastManager != null) {
            Intent intent = new Intent(ACTION_ACCOUNT_CREATION_ERROR);
            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Creates or updates the local profile from the intent fields in one Realm transaction.
     * Requires user to be non-null, which createFirestoreUser checks first. Exceptions reach
     * createFirestoreUser, which logs them and broadcasts failure, and the Realm is closed in
     * every case.
     */
    public final void saveUserToRealm() {
        Realm realm = AppUtils.getUserRealm(user);
        try {
            UserProfile userProfile = AppUtils.findUserProfile(user, realm);
            // With no stored profile, start from defaults keyed by the auth uid; authMethod is set
            // only for email sign-up, otherwise it keeps the value initDefaults gave it.
            if (userProfile == null) {
                userProfile = new UserProfile();
                userProfile.initDefaults(this);
                userProfile.setUuid(user.getUid());
                if (isEmailPasswordAuth) {
                    userProfile.authMethod = "email";
                }
            }
            // SIGN_UP is logged before the transaction starts, so it is sent even if the write
            // below fails.
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.METHOD, userProfile.getAuthMethod());
            FirebaseAnalytics.getInstance(CreateAccountJobIntentService.this)
                    .logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
            // The setters below run inside the transaction because a profile found in the Realm is
            // managed and can only be changed within one.
            realm.beginTransaction();
            if (email != null) {
                userProfile.setEmail(email);
            } else {
                // Fall back to the email of the firebase auth user.
                userProfile.setEmail(user.getEmail());
            }
            userProfile.setDisplayName(displayName);
            userProfile.setCountryCode(countryCode);
            userProfile.setBirthdate(birthdate);
            userProfile.setGender(gender);
            userProfile.getUnits().setMassUnit(massUnit);
            userProfile.getUnits().setHeightUnit(heightUnit);
            // Each run appends one checkpoint, for example mass 70.5 with the given massTimestamp,
            // to the profile's mass history.
            Checkpoint checkPoint = new Checkpoint();
            checkPoint.setValue(mass);
            checkPoint.timestamp = massTimestamp;
            userProfile.getMassCheckpoints().add(checkPoint);
            userProfile.setHeight(height);
            // Only unmanaged objects need to be copied into the realm.
            if (!(userProfile instanceof RealmObjectProxy)) {
                // A new profile is unmanaged and must be copied in to be stored; a managed one was
                // already changed in place.
                realm.copyToRealmOrUpdate(userProfile);
            }
            realm.commitTransaction();
        } catch (Exception e) {
            throw e;
        } finally {
            realm.close();
        }
    }

    /**
     * Saves the profile locally, calls the createAccount cloud function, then forces an ID token
     * refresh and reads its analyticsId claim before marking the profile created. Each stage
     * starts only after the previous one succeeds, and failures are logged and end in the error
     * broadcast.
     */
    public final void createFirestoreUser() {
        AppLogger.log(Log.INFO,
                "CreateAccountJobIntentService", "Creating user on firestore",
                true, false);
        // Reread here because the email/password branch has only just signed the new user in.
        user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            try {
                // The local save comes before the network call so the token callback below can
                // find the profile to finish it.
                saveUserToRealm();
                TraceLog.start("cirFirebaseCloudFunction");
                Task<HttpsCallableResult> task = CloudFunctionApi.createAccount(this,
                        isEmailPasswordAuth,
                        displayName,
                        countryCode,
                        birthdate,
                        (int) gender,
                        height,
                        mass,
                        massTimestamp);
                task.addOnCompleteListener(new OnCompleteListener<HttpsCallableResult>() {
                    @Override
                    public void onComplete(@NonNull Task<HttpsCallableResult> task) {
                        TraceLog.stop("cirFirebaseCloudFunction");
                        if (task.isSuccessful()) {
                            // When the function's data equals the marker
                            // USE_CLIENT_SIDE_FIREBASE_VERIFY_EMAIL, the verification email is
                            // sent from the client; either way the flow continues.
                            if (task.getResult() != null &&
                                    "USE_CLIENT_SIDE_FIREBASE_VERIFY_EMAIL".equals(task.getResult().getData())) {
                                AppLogger.log(Log.INFO,
                                        "CreateAccountJobIntentService", "Send Verify email client side",
                                        true, false);
                                user.sendEmailVerification();
                            }
                            AppLogger.log(Log.INFO,
                                    "CreateAccountJobIntentService", "Getting firebase user id token",
                                    true, false);
                            TraceLog.start("cirFirebaseAuth");
                            // Passing true forces a fresh token rather than a cached one, so the
                            // claims read below reflect server state after the cloud function
                            // call.
                            user.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                                @Override
                                public void onComplete(@NonNull Task<GetTokenResult> task) {
                                    TraceLog.stop("cirFirebaseAuth");
                                    if (task.isSuccessful()) {
                                        String analyticsId = null;
                                        // analyticsId stays null when the result is null or the
                                        // claim is absent.
                                        if (task.getResult() != null) {
                                            analyticsId = (String) task.getResult().getClaims().get("analyticsId");
                                        }
                                        // A new Realm instance is opened because the one used by
                                        // saveUserToRealm was closed.
                                        Realm realm = AppUtils.getUserRealm(user);
                                        try {
                                            UserProfile userProfile = AppUtils.findUserProfile(user, realm);
                                            realm.beginTransaction();
                                            userProfile.setCreationPending(false);
                                            userProfile.setAnalyticsId(analyticsId);
                                            userProfile.setAccountCreated(true);
                                            realm.commitTransaction();

                                            // The success broadcast is sent only after the commit,
                                            // so receivers see the profile already marked created.
                                            if (broadcastManager != null) {
                                                Intent intent = new Intent(ACTION_ACCOUNT_CREATED);
                                                broadcastManager.sendBroadcast(intent);
                                            }
                                        } catch (Exception e) {
                                            // Any exception from the profile update is logged and
                                            // reported as failure; the finally block still closes
                                            // the Realm.
                                            AppLogger.logException(e);
                                            sendFailureBroadcast();
                                        } finally {
                                            realm.close();
                                        }
                                    } else {
                                        AppLogger.logException(task.getException());
                                        sendFailureBroadcast();
                                    }
                                }
                            });
                        } else {
                            AppLogger.logException(task.getException());
                            sendFailureBroadcast();
                        }
                    }
                });
            } catch (Exception e) {
                // Catches exceptions thrown synchronously by saveUserToRealm or while starting the
                // call, not failures reported later through the task listeners.
                AppLogger.logException(e);
                sendFailureBroadcast();
            }
        } else {
            // With no signed-in user there is nothing to save, so the flow fails at once.
            sendFailureBroadcast();
        }
    }
}
