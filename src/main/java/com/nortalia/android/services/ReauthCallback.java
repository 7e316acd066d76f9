package com.nortalia.android.services;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;

import app.util2.AppLogger;

/**
 * Turns a refreshed Facebook access token into a Firebase credential and reauthenticates the
 * service's user with it. A failed refresh ends the account creation as failed.
 */
public class ReauthCallback implements AccessToken.AccessTokenRefreshCallback {

    public final ReauthOnCompleteListener reauthOnCompleteListener;

    public ReauthCallback(ReauthOnCompleteListener reauthOnCompleteListener) {
        this.reauthOnCompleteListener = reauthOnCompleteListener;
    }

    @Override
    public void OnTokenRefreshed(AccessToken accessToken) {
        String token = accessToken.getToken();
        AuthCredential authCredential = FacebookAuthProvider.getCredential(token);
        // This relies on service.user having been set in onHandleWork before updateEmail was
        // called.
        reauthOnCompleteListener.
                service.
                user.
                reauthenticate(authCredential).
                addOnCompleteListener(
                        new RetryCompleteListener(this)
                );
    }

    @Override
    public void OnTokenRefreshFailed(FacebookException exception) {
        reauthOnCompleteListener.service.sendFailureBroadcast();
        AppLogger.logException(exception);
    }
}
