/*
 * Handles the result of updateEmail on the service's user. Success continues with
 * createFirestoreUser. A Firebase ERROR_REQUIRES_RECENT_LOGIN error refreshes the Facebook access
 * token so ReauthCallback can reauthenticate, and RetryCompleteListener then repeats updateEmail
 * with this same listener. Any other failure ends in the error broadcast.
 */
package com.nortalia.android.services;

import androidx.annotation.NonNull;

import com.facebook.AccessToken;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuthException;

import java.util.Objects;

import app.util2.AppLogger;

public class ReauthOnCompleteListener implements OnCompleteListener<Void> {

    public final CreateAccountJobIntentService service;

    public ReauthOnCompleteListener(CreateAccountJobIntentService service) {
        this.service = service;
    }

    @Override
    public void onComplete(@NonNull Task<Void> task) {
        if (task.isSuccessful()) {
            // The email is now saved on the firebase auth user.
            service.createFirestoreUser();
        } else {
            // Only a FirebaseAuthException carries an error code; any other exception, or none,
            // counts as a plain failure.
            if ((task.getException() instanceof FirebaseAuthException)) {
                String errorCode = ((FirebaseAuthException) task.getException()).getErrorCode();

                // Objects.equals also handles a null error code.
                if (Objects.equals(errorCode, "ERROR_REQUIRES_RECENT_LOGIN")) {
                    try {
                        // Refresh the access token, then reauthenticate.
                        ReauthCallback reauthCallback = new ReauthCallback(this);
                        // If starting the refresh throws synchronously, the catch below ends the
                        // flow with the failure broadcast.
                        AccessToken.refreshCurrentAccessTokenAsync(reauthCallback);
                    } catch (Exception e) {
                        service.sendFailureBroadcast();
                        AppLogger.logException(task.getException());
                    }
                } else {
                    service.sendFailureBroadcast();
                    AppLogger.logException(task.getException());
                }
            } else {
                service.sendFailureBroadcast();
                AppLogger.logException(task.getException());
            }
        }
    }
}
