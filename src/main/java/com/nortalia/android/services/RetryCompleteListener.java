package com.nortalia.android.services;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.util2.AppLogger;

/**
 * Final step of the reauth chain. On success it repeats updateEmail, whose listener goes on to
 * createFirestoreUser.
 */
public class RetryCompleteListener implements OnCompleteListener<Void> {

    public final ReauthCallback reauthCallback;

    public RetryCompleteListener(ReauthCallback reauthCallback) {
        this.reauthCallback = reauthCallback;
    }

    @Override
    public void onComplete(@NonNull Task<Void> task) {
        if (task.isSuccessful()) {
            // Reauth is successful.
            CreateAccountJobIntentService service = reauthCallback.reauthOnCompleteListener.service;
            service.user.updateEmail(service.email).addOnCompleteListener(reauthCallback.reauthOnCompleteListener);
        } else {
            reauthCallback.reauthOnCompleteListener.service.sendFailureBroadcast();
            AppLogger.logException(task.getException());
        }
    }
}
