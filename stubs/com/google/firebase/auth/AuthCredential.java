// Stand-in for Firebase Auth (not served): a credential for one sign-in provider.
package com.google.firebase.auth;

public abstract class AuthCredential {

    AuthCredential() {
    }

    public abstract String getProvider();

    public String getSignInMethod() {
        return getProvider();
    }

    // Short name under which the app's code calls the same member.
    public String J() {
        return getProvider();
    }
}
