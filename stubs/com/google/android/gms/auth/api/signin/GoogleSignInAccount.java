// Stand-in for Google Sign-In (Play services auth, not served here): a signed-in Google account.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class GoogleSignInAccount {

    private final String id;
    private final String email;
    private final String displayName;
    private final String idToken;
    final Set<Scope> grantedScopes = Collections.synchronizedSet(new HashSet<>());

    GoogleSignInAccount(String id, String email, String displayName, String idToken) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** An opaque token naming the account: "google-id-token:" followed by the account id. */
    public String getIdToken() {
        return idToken;
    }

    public Set<Scope> getGrantedScopes() {
        return new HashSet<>(grantedScopes);
    }

    /** What turning an app's access off (Fit's disableFit) does to the account's grants. */
    public static void revokeScopes(GoogleSignInAccount account) {
        if (account != null) {
            account.grantedScopes.clear();
        }
    }
}
