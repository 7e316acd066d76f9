/*
 * Shows the email and password sign-in form and sends each control to its own flow. The sign-in
 * button checks both fields inline and then checks for a network connection. It then calls
 * Firebase email/password sign-in and hands a success to completeSignIn with the "email" label.
 * The Google and Facebook buttons start their provider flows, and the two text links open the
 * password-reset and email sign-up screens. The progressBar, firebaseAuth and googleSignInClient
 * fields used here are inherited from AuthActivity.
 */
package com.nortalia.android.activities.auth;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;


import com.nortalia.android.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;

import app.signin.AuthActivity;

import androidx.core.splashscreen.SplashScreen;

import java.util.Objects;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.google.firebase.auth.AuthResult;


import app.util2.ActivityStatsBinder;
import app.util2.AppUtils;
import app.util2.AuthHelper;
import app.util2.DoneEditorActionListener;
import app.util2.TraceLog;

import com.facebook.login.LoginManager;

import com.google.android.gms.common.internal.Preconditions;

public class SignInActivity extends AuthActivity {

  /**
   * The view fields are null until prepareSession binds them, so no listener below may run before
   * that.
   */
  public TextInputEditText emailField;
  public TextInputLayout emailLayout;
  public TextInputEditText passwordField;
  public TextInputLayout passwordLayout;
  public TextView forgotPasswordView;
  public MaterialButton signInButton;
  public MaterialButton googleButton;
  public MaterialButton facebookButton;
  public TextView signUpView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // SplashScreen picks the platform splash on API 31+ and the compat one below.
    SplashScreen
            .installSplashScreen(this);
    super.onCreate(savedInstanceState);
  }

  @Override
  public void prepareSession() {
    // The layout must be inflated first, or every findViewById below returns null.
    setContentView(R.layout.activity_sign_in);

    this.progressBar = findViewById(R.id.pb_sign_in);
    this.emailLayout = findViewById(R.id.til_email);
    this.emailField = findViewById(R.id.tiet_email);
    this.passwordLayout = findViewById(R.id.til_password);
    this.passwordField = findViewById(R.id.tiet_password);
    this.forgotPasswordView = findViewById(R.id.tv_forgot_password);
    this.signInButton = findViewById(R.id.mbtn_sign_in);
    this.googleButton = findViewById(R.id.sign_in_google);
    this.facebookButton = findViewById(R.id.sign_in_facebook);
    this.signUpView = findViewById(R.id.tv_sign_up);

    passwordField.setOnEditorActionListener(new DoneEditorActionListener());

    // Hidden until a sign-in request is in flight; it is shown just before the Firebase call and
    // hidden again in its completion listener.
    progressBar.setVisibility(View.INVISIBLE);

    signInButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Every check runs even after one fails, so all field errors appear at once; an empty
        // email and an empty password both get the "can't be empty" message.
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

        // Only emptiness is checked here; the minimum length rule applies only when signing up.
        if (android.text.TextUtils.isEmpty(passwordField.getText())) {
          passwordLayout.setError(getString(R.string.validation_cant_be_empty));
          canContinue = false;
        } else {
          passwordLayout.setError(null);
        }

        // If any check failed, no request is sent and the errors stay on the fields until the next
        // tap.
        if (canContinue) {
          if (AppUtils.isNetworkConnected(SignInActivity.this)) {
            final String email = emailField.getText().toString();
            final String password = passwordField.getText().toString();
            progressBar.setVisibility(View.VISIBLE);
            // Sign in user with firebase auth
            TraceLog.startTrace("cirFirebaseAuth");
            FirebaseAuth auth = firebaseAuth;
            // These guards throw instead of letting a request start with no auth instance or an
            // empty value; the checks above already ensure both fields are non-empty.
            Objects.requireNonNull(auth);
            Preconditions.checkNotEmpty(email);
            Preconditions.checkNotEmpty(password);
            // The call is asynchronous, and the listener below runs later on the main thread.
            auth.signInWithEmailAndPassword(email, password)
                    .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                      @Override
                      public void onComplete(Task<AuthResult> task) {
                        // The trace is stopped and the progress bar hidden on both success and
                        // failure.
                        TraceLog.stopTrace("cirFirebaseAuth");
                        progressBar.setVisibility(View.INVISIBLE);
                        if (task.isSuccessful()) {
                          completeSignIn("email");
                        } else {
                          // An unknown or disabled account and a wrong password get the same
                          // message on both fields, so the screen does not say which of the two
                          // was wrong.
                          if (task.getException() instanceof FirebaseAuthInvalidUserException
                                  || task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                            emailLayout.setError(getString(R.string.validation_invalid_email_or_password));
                            passwordLayout.setError(getString(R.string.validation_invalid_email_or_password));
                          } else {
                            // Any other failure, such as a network error during the request, shows
                            // the generic error.
                            emailLayout.setError(getString(R.string.g_msg_unexpected_error));
                            passwordLayout.setError(getString(R.string.g_msg_unexpected_error));
                          }
                        }
                      }
                    });
          } else {
            // When offline, a snackbar is shown and the field errors are left as they are.
            ActivityStatsBinder.showErrorSnackbar(SignInActivity.this, getString(R.string.g_msg_network_error));
          }
        }
      }
    });

    forgotPasswordView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(SignInActivity.this, ForgotPasswordActivity.class);
        startActivity(intent);
      }
    });

    googleButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if(AppUtils.isNetworkConnected(SignInActivity.this)) {
          Intent signInIntent = googleSignInClient.e();
          // The chosen account comes back through onActivityResult with request code 1.
          startActivityForResult(signInIntent, 1);
        } else {
          ActivityStatsBinder.showErrorSnackbar(SignInActivity.this, getString(R.string.g_msg_network_error));
        }
      }
    });

    facebookButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if(AppUtils.isNetworkConnected(SignInActivity.this)) {
          // Logging out first drops any earlier Facebook session, so the login flow starts fresh.
          LoginManager.getInstance().logOut();
          LoginManager.getInstance().logInWithReadPermissions(SignInActivity.this, AuthHelper.getLoginPermissions());
        } else {
          ActivityStatsBinder.showErrorSnackbar(SignInActivity.this, getString(R.string.g_msg_network_error));
        }
      }
    });

    signUpView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(SignInActivity.this, SignUpEmailActivity.class);
        startActivity(intent);
      }
    });
  }

}
