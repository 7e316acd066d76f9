/*
 * Handles the result of the cloud call that checks whether a typed email is free, started by
 * SubmitClickListener when the email field is editable. It carries a copy of the form values taken
 * at submit time, so the account job gets exactly what was validated. A true result clears the
 * email error and schedules account creation. A false result, or a failed task, hides the progress
 * bar and re-enables the form, then either shows an "already in use" error or logs the exception.
 */
package com.nortalia.android.activities.auth;

import android.view.View;

import com.nortalia.android.R;

import com.google.firebase.functions.HttpsCallableResult;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.util2.AppLogger;
import app.util2.SyncJobScheduler;
import app.util2.TraceLog;

public class EmailCheckCallback implements OnCompleteListener<HttpsCallableResult> {

    public final SubmitClickListener submitListener;
    public final String displayName;
    public final String countryCode;
    public final long birthdateMillis;
    public final int genderIndex;
    public final double heightCm;
    public final double massKg;
    public final long timestamp;

    public EmailCheckCallback(SubmitClickListener submitListener, String displayName, String countryCode, long birthdateMillis, int genderIndex, double heightCm, double massKg, long timestamp) {
        this.submitListener = submitListener;
        this.displayName = displayName;
        this.countryCode = countryCode;
        this.birthdateMillis = birthdateMillis;
        this.genderIndex = genderIndex;
        this.heightCm = heightCm;
        this.massKg = massKg;
        this.timestamp = timestamp;
    }

    @Override
    public void onComplete(Task<HttpsCallableResult> task) {
        // Stopped before any branching, so the trace started just before the call is closed on
        // every outcome.
        TraceLog.stopTrace("cirFirebaseCloudFunction");
        if (task.isSuccessful() && task.getResult() != null) {
            // The cast assumes the function returns a Boolean; true means the address is not yet
            // taken.
            if ((Boolean) task.getResult().getData()) {
                submitListener.activity.emailLayout.setError(null);
                // On this path the progress bar stays visible and the form stays disabled;
                // SignUpActivity's accountReceiver reacts to the created and error broadcasts.
                SyncJobScheduler.scheduleCreateAccount(submitListener.activity, submitListener.activity.emailEditable, submitListener.activity.hasPrefilledEmail, submitListener.activity.prefilledEmail, submitListener.passwordExtra, displayName, countryCode, birthdateMillis, genderIndex, heightCm, massKg, timestamp, submitListener.activity.massUnit, submitListener.activity.heightUnit);
            } else {
                submitListener.activity.progressBar.setVisibility(View.INVISIBLE);
                SignUpActivity.setFormEnabled(submitListener.activity, true);
                submitListener.activity.emailLayout.setError(submitListener.activity.getString(R.string.validation_email_already_in_use));
            }
        } else {
            // A failed call marks no field, so the user can simply submit again once the form is
            // re-enabled.
            submitListener.activity.progressBar.setVisibility(View.INVISIBLE);
            SignUpActivity.setFormEnabled(submitListener.activity, true);
            AppLogger.logException(task.getException());
        }
    }

}
