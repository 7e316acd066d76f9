/*
 * Validates the sign-up form on submit by setting or clearing an error on every field, so all
 * problems show at once rather than stopping at the first. When every check passes and a network
 * is reported, it locks the form, copies the values and either asks a cloud function whether the
 * typed email is free, with EmailCheckCallback handling the answer, or, for a fixed email,
 * schedules account creation at once. Later outcomes are handled by EmailCheckCallback and
 * SignUpActivity's broadcast receiver.
 */
package com.nortalia.android.activities.auth;

import android.util.Patterns;
import android.view.View;


import com.nortalia.android.R;

import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.Objects;
import java.util.regex.Pattern;

import app.util2.ActivityStatsBinder;
import app.util2.AppUtils;
import app.util2.CloudFunctionApi;
import app.util2.SyncJobScheduler;
import app.util2.TraceLog;

public class SubmitClickListener implements View.OnClickListener {

    public final SignUpActivity activity;
    public final String passwordExtra;

    public SubmitClickListener(SignUpActivity activity, String passwordExtra) {
        this.activity = activity;
        this.passwordExtra = passwordExtra;
    }

    @Override
    public void onClick(View view) {
        boolean validated = true;

        // The email is checked only while the field is enabled, which happens only when
        // emailEditable is set; a prefilled or account email is not checked again.
        if (activity.emailInput.isEnabled()) {
            if (android.text.TextUtils.isEmpty(activity.emailInput.getText())) {
                validated = false;
                activity.emailLayout.setError(activity.getString(R.string.validation_cant_be_empty));
            } else if (Patterns.EMAIL_ADDRESS.matcher(activity.emailInput.getText().toString()).matches()) {
                activity.emailLayout.setError(null);
            } else {
                validated = false;
                activity.emailLayout.setError(activity.getString(R.string.validation_email_format));
            }
        }
        // Trimmed first, so a name of only spaces counts as empty, and the whole trimmed name must
        // match the remote pattern.
        String fullName = activity.displayNameInput.getText().toString().trim();
        if (fullName.isEmpty()) {
            validated = false;
            activity.displayNameLayout.setError(activity.getString(R.string.validation_cant_be_empty));
        } else if (Pattern.compile(activity.displayNameRegex).matcher(fullName).matches()) {
            activity.displayNameLayout.setError(null);
        } else {
            validated = false;
            activity.displayNameLayout.setError(activity.getString(R.string.validation_invalid, activity.getString(R.string.g_full_name)));
        }
        // These checks look only at field text. The picker fields get their text from their
        // dialogs together with the stored value, so text being present stands for a chosen value.
        if (Objects.requireNonNull(activity.countryInput.getText()).toString().isEmpty()) {
            validated = false;
            activity.countryLayout.setError(activity.getString(R.string.validation_cant_be_empty));
        } else {
            activity.countryLayout.setError(null);
        }
        if (Objects.requireNonNull(activity.massInput.getText()).toString().isEmpty()) {
            validated = false;
            activity.massLayout.setError(activity.getString(R.string.validation_cant_be_empty));
        } else {
            activity.massLayout.setError(null);
        }
        if (Objects.requireNonNull(activity.birthdateInput.getText()).toString().isEmpty()) {
            validated = false;
            activity.birthdateLayout.setError(activity.getString(R.string.validation_cant_be_empty));
        } else {
            // The latest allowed birthdate is this moment minus 13 calendar years; a birthdate at
            // or before that passes, and anything after it shows the age error.
            Calendar maxCalendar = Calendar.getInstance();
            maxCalendar.set(Calendar.YEAR, maxCalendar.get(Calendar.YEAR) - 13);
            long millisMax = maxCalendar.getTimeInMillis();
            if (activity.birthdateMillis <= millisMax) {
                activity.birthdateLayout.setError(null);
            } else {
                validated = false;
                activity.birthdateLayout.setError(activity.getString(R.string.validation_must_be_13_years_old));
            }
        }
        if (Objects.requireNonNull(activity.genderInput.getText()).toString().isEmpty()) {
            validated = false;
            activity.genderLayout.setError(activity.getString(R.string.validation_cant_be_empty));
        } else {
            activity.genderLayout.setError(null);
        }
        if (Objects.requireNonNull(activity.heightInput.getText()).toString().isEmpty()) {
            validated = false;
            activity.heightLayout.setError(activity.getString(R.string.validation_cant_be_empty));
        } else {
            activity.heightLayout.setError(null);
        }
        if (!activity.tosCheckBox.isChecked()) {
            validated = false;
            activity.tosCheckBox.setError(activity.getString(R.string.validation_tos_and_pp));
        } else {
            activity.tosCheckBox.setError(null);
        }

        // Nothing is sent unless every check passed and the device reports a connection; when
        // offline, a snackbar is shown and the form stays enabled.
        if (validated) {
            if (AppUtils.isNetworkConnected(activity)) {
                activity.progressBar.setVisibility(View.VISIBLE);
                SignUpActivity.setFormEnabled(activity, false);

                // Truncated to the whole minute; for example, 10:42:37.512 becomes 10:42:00.000
                // before conversion to epoch milliseconds.
                long timestamp = ZonedDateTime.now().withSecond(0).withNano(0).toInstant().toEpochMilli();
                if (activity.emailEditable) {
                    // The typed email is saved into prefilledEmail, so the availability check and
                    // the account job use the same trimmed address.
                    activity.prefilledEmail = activity.emailInput.getText().toString().trim();
                }
                String displayName = activity.displayNameInput.getText().toString().trim();

                // These copies are the values sent for this submission, whatever the activity's
                // fields hold afterwards.
                long birthdateMillis = activity.birthdateMillis;
                String countryCode = activity.countryCode;
                int genderIndex = activity.genderIndex;
                double heightCm = activity.heightCm;
                double massKg = activity.massKg;

                // Set before the request, so back no longer signs the user out while the
                // submission is pending.
                activity.submitting = true;
                if (activity.emailEditable) {
                    // The trace is stopped in EmailCheckCallback.onComplete.
                    TraceLog.startTrace("cirFirebaseCloudFunction");
                    CloudFunctionApi.checkEmailAvailable(activity.prefilledEmail, activity, new EmailCheckCallback(this, displayName, countryCode, birthdateMillis, genderIndex, heightCm, massKg, timestamp));
                } else {
                    // A fixed email skips the availability check, and the account is scheduled at
                    // once along with the chosen display units.
                    SyncJobScheduler.scheduleCreateAccount(activity, activity.emailEditable, activity.hasPrefilledEmail, activity.prefilledEmail, passwordExtra, displayName, countryCode, birthdateMillis, genderIndex, heightCm, massKg, timestamp, activity.massUnit, activity.heightUnit);
                }
            } else {
                ActivityStatsBinder.showErrorSnackbar(activity, activity.getString(R.string.g_msg_network_error));
            }
        }
    }

}
