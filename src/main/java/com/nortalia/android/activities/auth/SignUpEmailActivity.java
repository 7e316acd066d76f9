/*
 * Collects the email and password for a new account and checks them before leaving this screen.
 * Local checks run first. Then a cloud function reports whether the email is free, and only then
 * is SignUpActivity opened with the email and password as extras. While that call is pending, the
 * progress bar shows and setFormEnabled disables every input and button. The completion listener
 * turns them back on for any outcome. The Google and Facebook buttons start the same provider
 * flows as the sign-in screen, and the toolbar's up arrow acts as back.
 */
package com.nortalia.android.activities.auth;

import android.content.Intent;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.signin.AuthActivity;

import com.nortalia.android.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import com.google.firebase.functions.HttpsCallableResult;

import java.util.Objects;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.util2.AppLogger;
import app.util2.AppUtils;
import app.util2.ActivityStatsBinder;
import app.util2.AuthHelper;
import app.util2.CloudFunctionApi;
import app.util2.TraceLog;

import com.facebook.login.LoginManager;

public class SignUpEmailActivity extends AuthActivity {

  public TextInputEditText emailField;
  public TextInputLayout emailLayout;
  public TextInputEditText passwordField;
  public TextInputLayout passwordLayout;
  public TextInputEditText confirmField;
  public TextInputLayout confirmLayout;
  public MaterialButton nextButton;
  public MaterialButton googleButton;
  public MaterialButton facebookButton;

  @Override
  public void prepareSession() {
    // Inflated before any view lookup, since findViewById depends on it.
    setContentView(R.layout.activity_sign_up_email);

    Toolbar toolbar = findViewById(R.id.main_toolbar);
    setSupportActionBar(toolbar);

    androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
    // The action bar can be null, so the toolbar setup is skipped rather than throwing.
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setDisplayShowHomeEnabled(true);
      actionBar.setTitle(R.string.g_create_account);
    }

    emailLayout = findViewById(R.id.til_email);
    emailField = findViewById(R.id.tiet_email);
    passwordLayout = findViewById(R.id.til_password);
    passwordField = findViewById(R.id.tiet_password);
    confirmLayout = findViewById(R.id.til_password_confirm);
    confirmField = findViewById(R.id.tiet_password_confirm);
    nextButton = findViewById(R.id.mbtn_next);
    googleButton = findViewById(R.id.sign_up_google);
    facebookButton = findViewById(R.id.sign_up_facebook);
    // progressBar is inherited from AuthActivity and is shared with the cloud function listener
    // below.
    progressBar = findViewById(R.id.pb_main);

    progressBar.setVisibility(View.INVISIBLE);

    confirmField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action is handled; any other action id falls through untouched.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          // Hide keyboard on done pressed
          confirmField.clearFocus();

          // Focus is cleared both from the confirm field and from whatever view holds focus now,
          // so no field keeps the cursor after the keyboard closes.
          View currentFocus = getCurrentFocus();
          if (currentFocus != null) {
            currentFocus.clearFocus();
          }

          AppUtils.hideKeyboard(v);
        }
        // Returning false leaves the event unconsumed, so the editor's default handling still
        // runs.
        return false;
      }
    });

    googleButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if(AppUtils.isNetworkConnected(SignUpEmailActivity.this)) {
          Intent signInIntent = googleSignInClient.e();
          startActivityForResult(signInIntent, 1);
        } else {
          ActivityStatsBinder.showErrorSnackbar(SignUpEmailActivity.this, getString(R.string.g_msg_network_error));
        }
      }
    });

    facebookButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if(AppUtils.isNetworkConnected(SignUpEmailActivity.this)) {
          LoginManager.getInstance().logOut();
          LoginManager.getInstance().logInWithReadPermissions(SignUpEmailActivity.this, AuthHelper.getLoginPermissions());
        } else {
          ActivityStatsBinder.showErrorSnackbar(SignUpEmailActivity.this, getString(R.string.g_msg_network_error));
        }
      }
    });

    nextButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // As on the sign-in screen, all three checks run so every failing field shows its error at
        // once.
        boolean canContinue = true;

        if (android.text.TextUtils.isEmpty(emailField.getText())) {
          emailLayout.setError(getString(R.string.validation_cant_be_empty));
          canContinue = false;
        } else {
          String email = emailField.getText().toString();
          if(Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailLayout.setError(null);
          } else {
            emailLayout.setError(getString(R.string.validation_email_format));
            canContinue = false;
          }
        }
        if (android.text.TextUtils.isEmpty(passwordField.getText())) {
          passwordLayout.setError(getString(R.string.validation_cant_be_empty));
          canContinue = false;
        } else if (passwordField.getText().length() < 6) {
          passwordLayout.setError(getString(R.string.validation_password_strength));
          canContinue = false;
        } else {
          passwordLayout.setError(null);
        }

        // This runs whatever the password check found; two empty fields compare equal, so the
        // confirm field shows no error while the password field shows "can't be empty".
        if (!Objects.equals(passwordField.getText().toString(), confirmField.getText().toString())) {
          confirmLayout.setError(getString(R.string.validation_password_confirmation_dont_match));
          canContinue = false;
        } else {
          confirmLayout.setError(null);
        }

        if (canContinue) {
          if (AppUtils.isNetworkConnected(SignUpEmailActivity.this)) {
            final String email = emailField.getText().toString();
            final String password = passwordField.getText().toString();
            progressBar.setVisibility(View.VISIBLE);
            // Disabling the form blocks edits and repeat taps while the request is pending; the
            // listener turns it back on before it looks at the result.
            setFormEnabled(SignUpEmailActivity.this, false);
            // The trace name must match the one passed to stopTrace in the listener.
            TraceLog.startTrace("cirFirebaseCloudFunction");
            CloudFunctionApi.checkEmailAvailable(email,
 SignUpEmailActivity.this, new OnCompleteListener<HttpsCallableResult>() {
              @Override
              public void onComplete(Task<HttpsCallableResult> task) {
                TraceLog.stopTrace("cirFirebaseCloudFunction");
                progressBar.setVisibility(View.INVISIBLE);
                setFormEnabled(SignUpEmailActivity.this, true);

                // The callable's data is read as a boolean: true moves on to SignUpActivity, and
                // false marks the email as already in use.
                if (task.isSuccessful() && task.getResult() != null) {
                  boolean emailAvailable = (boolean) task.getResult().getData();
                  if (emailAvailable) {
                    emailLayout.setError(null);
                    // The values captured before the call are passed on, not the fields' current
                    // text.
                    Intent intent = new Intent(SignUpEmailActivity.this, SignUpActivity.class);
                    intent.putExtra(SignUpActivity.EMAIL_EXTRA, email);
                    intent.putExtra(SignUpActivity.PASSWORD_EXTRA, password);
                    startActivity(intent);
                  } else {
                    emailLayout.setError(getString(R.string.validation_email_already_in_use));
                  }
                } else {
                  // A failed call is only logged; the form is usable again, so the user can tap
                  // Next to retry.
                  AppLogger.logException(task.getException());
                }
              }
            });
          } else {
            ActivityStatsBinder.showErrorSnackbar(SignUpEmailActivity.this, getString(R.string.g_msg_network_error));
          }
        }
      }
    });
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    // The toolbar's up arrow behaves like the back button.
    if (id == android.R.id.home) {
      onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * All six controls are toggled together and must already be bound by prepareSession; the method
   * is called with false when the request starts and with true when it completes.
   */
  public static void setFormEnabled(SignUpEmailActivity activity, boolean enabled) {
    activity.emailField.setEnabled(enabled);
    activity.passwordField.setEnabled(enabled);
    activity.confirmField.setEnabled(enabled);
    activity.nextButton.setEnabled(enabled);
    activity.googleButton.setEnabled(enabled);
    activity.facebookButton.setEnabled(enabled);
  }

}
