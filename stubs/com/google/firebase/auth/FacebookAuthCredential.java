// Stand-in for Firebase Auth (not served): a Facebook credential (the token is not checked).
package com.google.firebase.auth;

public class FacebookAuthCredential extends AuthCredential {

    final String accessToken;

    public FacebookAuthCredential(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public String getProvider() {
        return FacebookAuthProvider.PROVIDER_ID;
    }
}
