// Stand-in for Google Sign-In (Play services auth, not served here). There is no Google account on
// the device: the account that sign-in hands back is read from the system properties
// nortalia.google.email (required), nortalia.google.id (defaults to the email) and
// nortalia.google.name. Without nortalia.google.email, sign-in fails with status 12501 (cancelled).
// The signed-in account is kept in memory until signOut.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    public static final String EMAIL_PROPERTY = "nortalia.google.email";
    public static final String ID_PROPERTY = "nortalia.google.id";
    public static final String NAME_PROPERTY = "nortalia.google.name";

    private static final int SIGN_IN_CANCELLED = 12501;
    private static final String DEFAULT_ACCOUNT_ID = "<<default account>>";

    private static GoogleSignInAccount lastSignedIn;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    /** Completes with the account of the setting, which becomes the last signed-in account. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = System.getProperty(EMAIL_PROPERTY);
        if (email == null || email.isEmpty()) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED, "No Google account set")));
        }
        String id = System.getProperty(ID_PROPERTY, email);
        GoogleSignInAccount account = new GoogleSignInAccount(id, email,
                System.getProperty(NAME_PROPERTY), "google-id-token:" + id);
        synchronized (GoogleSignIn.class) {
            lastSignedIn = account;
        }
        return Tasks.forResult(account);
    }

    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedIn;
    }

    /** The last signed-in account, or a placeholder account when nobody signed in. */
    public static synchronized GoogleSignInAccount getAccountForExtension(Context context,
                                                                        GoogleSignInOptionsExtension extension) {
        if (lastSignedIn != null) {
            return lastSignedIn;
        }
        return new GoogleSignInAccount(DEFAULT_ACCOUNT_ID, null, null, null);
    }

    public static boolean hasPermissions(GoogleSignInAccount account,
                                         GoogleSignInOptionsExtension extension) {
        return account != null && account.grantedScopes.containsAll(extension.getImpliedScopes());
    }

    /**
     * Grants the scopes at once (there is no consent screen) and starts the sign-in intent for
     * requestCode, whose result the caller's onActivityResult receives. For the placeholder
     * account, the account the consent screen would pick is the one of the setting, which becomes
     * the last signed-in account.
     */
    public static void requestPermissions(Activity activity, int requestCode, GoogleSignInAccount account,
                                          GoogleSignInOptionsExtension extension) {
        if (account != null && DEFAULT_ACCOUNT_ID.equals(account.getId())) {
            Task<GoogleSignInAccount> picked = getSignedInAccountFromIntent(null);
            account = picked.isSuccessful() ? picked.getResult() : null;
        }
        if (account != null) {
            account.grantedScopes.addAll(extension.getImpliedScopes());
        }
        activity.startActivityForResult(new Intent(GoogleSignInClient.ACTION_SIGN_IN)
                .setPackage(activity.getPackageName()), requestCode);
    }

    static synchronized void signOut() {
        lastSignedIn = null;
    }

    // Short names under which the app's code calls the same members.
    public static GoogleSignInAccount a(Context context, GoogleSignInOptionsExtension extension) {
        return getAccountForExtension(context, extension);
    }

    public static GoogleSignInAccount b(Context context) {
        return getLastSignedInAccount(context);
    }

    public static boolean d(GoogleSignInAccount account, GoogleSignInOptionsExtension extension) {
        return hasPermissions(account, extension);
    }

    public static void e(Activity activity, int requestCode, GoogleSignInAccount account, GoogleSignInOptionsExtension extension) {
        requestPermissions(activity, requestCode, account, extension);
    }
}
