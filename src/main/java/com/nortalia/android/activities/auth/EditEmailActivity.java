/*
 * Screen for changing the signed-in account's email address. onCreate returns at once when the
 * activity is finishing, and closes it unless account and account.K() are non-null. Otherwise it
 * wires the toolbar, the views and the edit button. A click validates the address, checks the
 * network and asks CloudFunctionApi.checkEmailAvailable whether the address is free. If the result
 * data is true it calls account.updateEmail; on success the new address is written to the session
 * inside a realm transaction and the activity finishes. The controls are disabled only while the
 * availability check runs.
 */
package com.nortalia.android.activities.auth;

import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.nortalia.android.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import com.google.firebase.functions.HttpsCallableResult;
import app.listeners.BaseActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import app.util2.ActivityStatsBinder;
import app.util2.AppLogger;
import app.util2.AppUtils;
import app.util2.CloudFunctionApi;
import app.util2.TraceLog;

/**
 * Relies on account, session and realm inherited from BaseActivity, all of which are read only
 * after super.onCreate has run.
 */
public class EditEmailActivity extends BaseActivity {

    public TextInputEditText emailInput;
    public TextInputLayout emailLayout;
    public MaterialButton editButton;
    public ProgressBar progressBar;
    public TextView messageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Check if we are going to finish this activity
        if (isFinishing()) {
            // When the activity is already finishing after super.onCreate, returning skips
            // inflating the layout and wiring the listeners.
            return;
        }

        // Check if user is logged in
        if (account != null && account.K() != null) {

            // Set content view
            setContentView(R.layout.activity_edit_email);

            // Set action bar
            Toolbar toolbar = findViewById(R.id.main_toolbar);
            setSupportActionBar(toolbar);
            androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                String title = getString(R.string.g_edit_email);
                actionBar.setTitle(title);
            }

            // Get views
            progressBar = findViewById(R.id.pb_main);
            messageView = findViewById(R.id.tv_msg);
            emailLayout = findViewById(R.id.til_email);
            emailInput = findViewById(R.id.tiet_email);
            editButton = findViewById(R.id.mbtn_edit_email);

            // Set message
            messageView.setText(getString(R.string.g_msg_by_clicking_on_edit_email, session.getEmail()));

            // Set listeners
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Validate data first
                    boolean valid;
                    // Validation has three outcomes: empty text sets the cannot-be-empty error, a
                    // Patterns.EMAIL_ADDRESS match clears the error, and anything else sets the
                    // format error. For example, "abc" is not empty but has no @, so it gets the
                    // format error.
                    if (android.text.TextUtils.isEmpty(emailInput.getText())) {
                        emailLayout.setError(getString(R.string.validation_cant_be_empty));
                        valid = false;
                    } else if (Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString()).matches()) {
                        emailLayout.setError(null);
                        valid = true;
                    } else {
                        emailLayout.setError(getString(R.string.validation_email_format));
                        valid = false;
                    }
                    if (valid) {

                        // Check network
                        if (AppUtils.isNetworkConnected(EditEmailActivity.this)) {

                            // Create field values
                            final String email = emailInput.getText().toString();

                            // Disable controls
                            progressBar.setVisibility(View.VISIBLE);
                            emailInput.setEnabled(false);
                            editButton.setEnabled(false);

                            // Edit email
                            TraceLog.startTrace("cirFirebaseCloudFunction");
                            // The trace starts here and is stopped first thing in the callback, so
                            // it covers only the availability call.
                            CloudFunctionApi.checkEmailAvailable(email, EditEmailActivity.this,
                                    new OnCompleteListener<HttpsCallableResult>() {
                                        @Override
                                        public void onComplete(@NonNull Task<HttpsCallableResult> task) {
                                            TraceLog.stopTrace("cirFirebaseCloudFunction");

                                            // Release controls
                                            progressBar.setVisibility(View.INVISIBLE);
                                            emailInput.setEnabled(true);
                                            editButton.setEnabled(true);

                                            // Handle result
                                            if (task.isSuccessful() && task.getResult() != null) {
                                                // The result data is cast to Boolean and unboxed.
                                                // Data of another type throws ClassCastException,
                                                // and null data throws NullPointerException.
                                                if ((Boolean) task.getResult().getData()) {
                                                    // This listener is tied to the activity, so its
                                                    // callback is dropped if the activity stops before
                                                    // updateEmail completes.
                                                    account.updateEmail(email).addOnCompleteListener(EditEmailActivity.this, new OnCompleteListener<Void>() {
                                                        @Override
                                                        public void onComplete(@NonNull Task<Void> task) {
                                                            if (task.isSuccessful()) {
                                                                ActivityStatsBinder.showSnackbar(EditEmailActivity.this, getString(R.string.g_success),
                                                                        0, false);

                                                                // Update email in realm database and session
                                                                try {
                                                                    // session.setEmail runs between begin and commit on
                                                                    // the activity's realm. Any exception is rethrown,
                                                                    // and finish() is then never reached.
                                                                    realm.beginTransaction();
                                                                    session.setEmail(email);
                                                                    realm.commitTransaction();
                                                                } catch (Exception ex) {
                                                                    throw ex;
                                                                } finally {
                                                                    // the activity's realm stays open until onDestroy
                                                                }

                                                                // Finish activity
                                                                EditEmailActivity.this.finish();
                                                            } else {
                                                                ActivityStatsBinder.showSnackbar(EditEmailActivity.this, getString(R.string
                                                                        .g_msg_edit_email_unexpected_error), 1, false);
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    // A false result means the address is taken: only
                                                    // the field error is set and account is not changed.
                                                    emailLayout.setError(getString(R.string.validation_email_already_in_use));
                                                }
                                            } else {
                                                AppLogger.logException(task.getException());
                                            }
                                        }
                                    });
                        } else {
                            ActivityStatsBinder.showSnackbar(EditEmailActivity.this,
                                    getString(R.string.g_msg_network_error), 1, false);
                        }
                    }
                }
            });
        } else {
            finish();
        }
    }
}
