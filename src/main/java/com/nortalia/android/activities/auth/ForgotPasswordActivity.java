/*
 * Password reset screen. The font scale is pinned to 1.0 when the context is attached, and every
 * touch goes to AppUtils.clearFocusOnOutsideTouch before normal dispatch. On submit the email is
 * validated, a("password_forgot", null) runs, and the forgotPassword cloud function is called. If
 * the function returns the string USE_CLIENT_SIDE_FIREBASE_PASSWORD_RESET, the app sends the reset
 * email itself through FirebaseAuth; any other successful result just shows the confirmation
 * toast. A failed call logs a warning and shows the generic error toast.
 */
package com.nortalia.android.activities.auth;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.nortalia.android.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;

import com.google.firebase.functions.HttpsCallableResult;

import java.util.HashMap;

import app.listeners.ErrorCodeStrings;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;


import app.util2.AppUtils;
import app.util2.DoneEditorActionListener;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableOptions;
import app.listeners.FunctionCalls;
import app.listeners.FunctionCallOptions;
import com.google.android.gms.tasks.Tasks;

public class ForgotPasswordActivity extends androidx.appcompat.app.AppCompatActivity {
    public TextInputEditText emailInput;
    public TextInputLayout emailLayout;
    public MaterialButton submitButton;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // The configuration is copied from the base context with fontScale forced to 1.0, so text
        // sizes ignore the system font-size setting. applyOverrideConfiguration has to run before
        // resources are first used, and attachBaseContext is early enough.
        Configuration config = new Configuration(newBase.getResources().getConfiguration());
        config.fontScale = 1.0F;
        applyOverrideConfiguration(config);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // AppUtils sees the touch first, and the event is then dispatched normally; the returned
        // value is always the superclass result.
        AppUtils.clearFocusOnOutsideTouch(this, event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set content view
        setContentView(R.layout.activity_forgot_password);

        // Set action bar
        Toolbar toolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            String title = getString(R.string.g_password_reset);
            actionBar.setTitle(title);
        }

        // Get views
        emailInput = findViewById(R.id.tiet_email);
        emailLayout = findViewById(R.id.til_email);
        submitButton = findViewById(R.id.mbtn_forgot_password);

        // Set done editor action listener
        emailInput.setOnEditorActionListener(new DoneEditorActionListener());

        // Set submit button click listener
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean valid = true;
                // An empty or malformed address sets an error and stops; only a valid one clears
                // the error and goes on. For example, "abc" is not empty but has no @, so the
                // format error is shown.
                if (emailInput.getText() == null || android.text.TextUtils.isEmpty(emailInput.getText())) {
                    emailLayout.setError(getString(R.string.validation_cant_be_empty));
                    valid = false;
                } else if (!Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString()).matches()) {
                    emailLayout.setError(getString(R.string.validation_email_format));
                    valid = false;
                } else {
                    emailLayout.setError(null);
                }
                if (valid) {

                    // Disable controls
                    emailInput.setEnabled(false);
                    submitButton.setEnabled(false);

                    // Handle reset password
                    String email = emailInput.getText().toString();

                    // This runs on every valid submit, before the call and whatever its outcome.
                    FirebaseAnalytics.getInstance(ForgotPasswordActivity.this)
                            .a("password_forgot", null);

                    // The request carries the email and a push flag set to TRUE, and goes to the
                    // region named by the cf_main_region resource.
                    FirebaseFunctions endpoint = FirebaseFunctions.getInstance(getString(R.string.cf_main_region));
                    HashMap data = new HashMap();
                    data.put("email", email);
                    data.put("push", Boolean.TRUE);
                    // The completion listener is bound to this activity, so it is dropped if the
                    // activity stops before the call returns.
                    FunctionCalls.call(endpoint, "forgotPassword", data, new HttpsCallableOptions.Builder().build(),
                            FunctionCallOptions.create(endpoint, 5, Tasks.forResult(null))).addOnCompleteListener(ForgotPasswordActivity.this, new OnCompleteListener<HttpsCallableResult>() {

                        @Override
                        public void onComplete(@NonNull Task<HttpsCallableResult> task) {

                            // Enable controls
                            emailInput.setEnabled(true);
                            submitButton.setEnabled(true);

                            // Handle response
                            if (task.isSuccessful()) {
                                // Only this exact marker string switches to the client-side reset.
                                // Any other data, including a null result or null data, takes the
                                // else branch.
                                if (task.getResult() != null && "USE_CLIENT_SIDE_FIREBASE_PASSWORD_RESET".equals(task.getResult().getData())) {
                                    // Call firebase to send password reset email
                                    FirebaseAuth auth = FirebaseAuth.getInstance();
                                    Preconditions.checkNotEmpty(email);
                                    Preconditions.checkNotEmpty(email);
                                    // The confirmation toast appears only when FirebaseAuth
                                    // accepts the request; a failure here shows no message.
                                    auth.sendPasswordResetEmail(email)
                                            .addOnCompleteListener(ForgotPasswordActivity.this, new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {
                                                    if (task.isSuccessful()) {
                                                        Toast.makeText(ForgotPasswordActivity.this,
                                                                ForgotPasswordActivity.this.getString(R.string.g_msg_confirmation_forgot_password_email_sent),
                                                                Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                            });
                                } else {
                                    // The user sees the same confirmation text as after a
                                    // successful client-side reset.
                                    Toast.makeText(ForgotPasswordActivity.this,
                                            ForgotPasswordActivity.this.getString(R.string.g_msg_confirmation_forgot_password_email_sent),
                                            Toast.LENGTH_LONG).show();
                                }
                            } else {
                                // A failed call is logged at warning level with its exception, and
                                // the user sees only the generic error text, not the specific
                                // failure.
                                Exception e = task.getException();
                                Log.w("ForgotPasswordActivity", "forgotPassword call failed", e);
                                Toast.makeText(ForgotPasswordActivity.this,
                                        ForgotPasswordActivity.this.getString(R.string.g_msg_unexpected_error),
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button enabled in onCreate acts as Back; every other item goes to the
        // superclass.
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
