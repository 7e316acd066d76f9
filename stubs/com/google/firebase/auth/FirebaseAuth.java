// Stand-in for Firebase Auth (not served): in-memory accounts for this process.
// Email accounts are made by createUserWithEmailAndPassword and checked at sign-in (unknown email:
// FirebaseAuthInvalidUserException ERROR_USER_NOT_FOUND; wrong password:
// FirebaseAuthInvalidCredentialsException ERROR_WRONG_PASSWORD). Google and Facebook credentials
// sign in the account whose email is read from the system property "nortalia.google.email"
// or "nortalia.facebook.email" (defaults google.user@example.com / facebook.user@example.com).
// Tokens are opaque strings. Verification, password-reset and email-change mails are only
// recorded in getOutbox(); FirebaseAuth.verifyEmail(email) stands for following the verification
// link. Every returned Task is a real gms Task completed on the main looper.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.util.Patterns;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {

    public static final String GOOGLE_EMAIL_PROPERTY = "nortalia.google.email";
    public static final String FACEBOOK_EMAIL_PROPERTY = "nortalia.facebook.email";

    static final Object LOCK = new Object();
    /** Accounts by lower-case email. */
    static final Map<String, FirebaseUser> ACCOUNTS = new LinkedHashMap<>();
    static final List<String> OUTBOX = new ArrayList<>();

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        synchronized (LOCK) {
            if (currentUser != null && currentUser.deleted) {
                currentUser = null;
            }
            return currentUser;
        }
    }

    public Task<AuthResult> createUserWithEmailAndPassword(final String email, final String password) {
        return onMain(() -> {
            synchronized (LOCK) {
                checkEmail(email);
                checkPassword(password);
                if (ACCOUNTS.containsKey(key(email))) {
                    throw new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE",
                            "The email address is already in use by another account.", email);
                }
                FirebaseUser user = newAccount(email);
                user.password = password;
                user.providers.add(EmailAuthProvider.PROVIDER_ID);
                return signIn(user, EmailAuthProvider.getCredential(email, password));
            }
        });
    }

    public Task<AuthResult> signInWithEmailAndPassword(final String email, final String password) {
        return signInWithCredential(EmailAuthProvider.getCredential(email, password));
    }

    public Task<AuthResult> signInWithCredential(final AuthCredential credential) {
        return onMain(() -> {
            synchronized (LOCK) {
                if (credential instanceof EmailAuthCredential) {
                    return signIn(checkPasswordCredential((EmailAuthCredential) credential), credential);
                }
                String email = socialEmail(credential);
                FirebaseUser user = ACCOUNTS.get(key(email));
                if (user == null) {
                    user = newAccount(email);
                    user.emailVerified = credential instanceof GoogleAuthCredential;
                } else if (!user.providers.contains(credential.getProvider())) {
                    // A Google account is trusted for its email and is added to the account;
                    // any other provider must be linked from the signed-in account first.
                    if (!(credential instanceof GoogleAuthCredential)) {
                        throw new FirebaseAuthUserCollisionException(
                                "ERROR_ACCOUNT_EXISTS_WITH_DIFFERENT_CREDENTIAL",
                                "An account already exists with the same email address.", email);
                    }
                    user.emailVerified = true;
                }
                user.providers.add(credential.getProvider());
                return signIn(user, credential);
            }
        });
    }

    public Task<Void> sendPasswordResetEmail(final String email) {
        return onMain(() -> {
            synchronized (LOCK) {
                checkEmail(email);
                if (!ACCOUNTS.containsKey(key(email))) {
                    throw new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
                            "There is no user record corresponding to this identifier.");
                }
                OUTBOX.add("passwordReset " + email);
                return null;
            }
        });
    }

    public void signOut() {
        synchronized (LOCK) {
            currentUser = null;
        }
    }

    /** Stands for following the verification link sent to this email. */
    public static void verifyEmail(String email) {
        synchronized (LOCK) {
            FirebaseUser user = ACCOUNTS.get(key(email));
            if (user != null) {
                user.emailVerified = true;
            }
        }
    }

    /** Custom claims that later ID tokens of this account carry (the server sets these). */
    public static void setCustomUserClaims(String uid, Map<String, Object> claims) {
        synchronized (LOCK) {
            for (FirebaseUser user : ACCOUNTS.values()) {
                if (user.getUid().equals(uid)) {
                    user.claims = claims == null ? new HashMap<>() : new HashMap<>(claims);
                }
            }
        }
    }

    /** The account with this email, or null. */
    public static FirebaseUser findUserByEmail(String email) {
        synchronized (LOCK) {
            return email == null ? null : ACCOUNTS.get(key(email));
        }
    }

    /** The mails the stand-in would have sent, oldest first. */
    public static List<String> getOutbox() {
        synchronized (LOCK) {
            return Collections.unmodifiableList(new ArrayList<>(OUTBOX));
        }
    }

    // ---- shared with FirebaseUser ----

    interface Work<T> {
        T run() throws Exception;
    }

    static <T> Task<T> onMain(final Work<T> work) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        Runnable step = () -> {
            try {
                source.setResult(work.run());
            } catch (Exception e) {
                source.setException(e);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            step.run();
        } else {
            new Handler(Looper.getMainLooper()).post(step);
        }
        return source.getTask();
    }

    static String key(String email) {
        return email.trim().toLowerCase(Locale.ROOT);
    }

    static void checkEmail(String email) throws FirebaseAuthException {
        if (email == null || !Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()) {
            throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL",
                    "The email address is badly formatted.");
        }
    }

    static void checkPassword(String password) throws FirebaseAuthException {
        if (password == null || password.length() < 6) {
            throw new FirebaseAuthInvalidCredentialsException("ERROR_WEAK_PASSWORD",
                    "The given password is invalid.");
        }
    }

    static FirebaseUser checkPasswordCredential(EmailAuthCredential credential) throws FirebaseAuthException {
        checkEmail(credential.email);
        FirebaseUser user = ACCOUNTS.get(key(credential.email));
        if (user == null) {
            throw new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
                    "There is no user record corresponding to this identifier.");
        }
        if (user.password == null || !user.password.equals(credential.password)) {
            throw new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD",
                    "The password is invalid or the user does not have a password.");
        }
        return user;
    }

    /** The email that a Google or Facebook credential stands for, read from the settings. */
    static String socialEmail(AuthCredential credential) {
        if (credential instanceof FacebookAuthCredential) {
            return System.getProperty(FACEBOOK_EMAIL_PROPERTY, "facebook.user@example.com");
        }
        return System.getProperty(GOOGLE_EMAIL_PROPERTY, "google.user@example.com");
    }

    static FirebaseUser newAccount(String email) {
        String uid = UUID.randomUUID().toString().replace("-", "").substring(0, 28);
        FirebaseUser user = new FirebaseUser(uid, email.trim());
        ACCOUNTS.put(key(email), user);
        return user;
    }

    AuthResult signIn(final FirebaseUser user, final AuthCredential credential) {
        user.lastSignIn = System.currentTimeMillis();
        currentUser = user;
        return result(user, credential);
    }

    static AuthResult result(final FirebaseUser user, final AuthCredential credential) {
        return new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }

            @Override
            public AuthCredential getCredential() {
                return credential;
            }
        };
    }

    // Short names under which the app's code calls the same members.
    public void d() {
        signOut();
    }
}
