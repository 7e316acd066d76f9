/*
 * Keeps the user on a confirm-your-email screen until the account is verified. It learns of
 * verification in two ways: a Firestore snapshot listener on the user's usersAdmin document, and a
 * Handler poll that reloads the Firebase user every 30 seconds. Either path calls markVerified,
 * which sets the shared verified flag, removes pending polls, updates userProfile and unlocks the
 * Next button. Resending goes through a cloud function that may tell the client to send the email
 * itself, and every outcome starts a 120-second countdown before the button works again. Polling
 * starts in onStart and is removed in onStop.
 */
package com.nortalia.android.activities.auth;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.listeners.BaseActivity;
import app.listeners.ErrorCodeStrings;

import com.nortalia.android.R;
import com.nortalia.android.activities.SplashScreenActivity;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;



import com.google.firebase.functions.HttpsCallableResult;

import java.util.HashMap;
import java.util.Locale;

import com.google.firebase.auth.FirebaseUser;


import com.google.firebase.firestore.DocumentSnapshot;

import app.util2.AuthHelper;
import app.util2.AppUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import app.listeners.FunctionCalls;
import app.listeners.FunctionCallOptions;
import com.google.firebase.firestore.EventListener;

public class VerifyEmailActivity extends BaseActivity {

  public static final int UNSET_CODE = 0;

  public TextView messageView;
  public ProgressBar progressBar;
  public TextView statusView;
  public MaterialButton resendButton;
  public MaterialButton nextButton;
  /**
   * Shared by the poller, markVerified, onStart and the countdown's onFinish; in this class it is
   * only ever set to true.
   */
  public boolean verified = false;
  /**
   * Created when the activity is constructed on the main thread, so the posted poll runs there
   * too.
   */
  public Handler handler = new Handler();
  private CountDownTimer resendTimer;

  /**
   * Each run reloads the user and checks its verified state, then schedules itself again 30
   * seconds later unless verified. If account is null, nothing is scheduled and polling stops
   * until the next onStart.
   */
  public Runnable verificationPoller = new Runnable() {
    @Override
    public void run() {
      FirebaseUser user = VerifyEmailActivity.this.account;
      if (user != null) {
        // Passing the activity scopes the listener to it, so the listener is removed when the
        // activity stops.
        user.reload().addOnCompleteListener(VerifyEmailActivity.this, new OnCompleteListener<Void>() {
          @Override
          public void onComplete(Task<Void> task) {
            if (task.isSuccessful()) {
              if (VerifyEmailActivity.this.account.isEmailVerified()) {
                markVerified(VerifyEmailActivity.this);
              }
            }
            // The next poll is scheduled even when the reload failed, so a failed request just
            // waits another 30 seconds.
            if (!verified) {
              handler.postDelayed(verificationPoller, 30 * 1000);
            }
          }
        });
      }
    }
  };

  /**
   * Both the snapshot listener and the poller may call this; a second call sets the same values
   * again. Removing all callbacks drops any poll already queued, so no more reloads start.
   */
  public static void markVerified(VerifyEmailActivity activity) {
    activity.verified = true;
    if (activity.handler != null) {
      activity.handler.removeCallbacksAndMessages(null);
    }
    activity.realm.a();
    // Keep the userProfile update between the two realm calls that surround it.
    activity.userProfile.setEmailVerified(true);
    activity.realm.i();
    activity.progressBar.setVisibility(View.INVISIBLE);
    activity.statusView.setText(activity.getString(R.string.g_msg_verified));
    activity.statusView.setTextColor(Color.GREEN);
    activity.resendButton.setEnabled(false);
    activity.nextButton.setEnabled(true);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // If the activity is already finishing once super.onCreate returns, the layout and listeners
    // are skipped.
    if (isFinishing()) {
      return;
    }

    setContentView(R.layout.activity_verify_email);

    Toolbar toolbar = findViewById(R.id.main_toolbar);
    setSupportActionBar(toolbar);

    androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setDisplayShowHomeEnabled(true);
      actionBar.setTitle(getString(R.string.g_confirm_email));
    }

    messageView = findViewById(R.id.tv_msg);
    progressBar = findViewById(R.id.pb_main);
    statusView = findViewById(R.id.tv_status_value);
    resendButton = findViewById(R.id.mbtn_resend_verify_email_link);
    nextButton = findViewById(R.id.mbtn_next);

    resendButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The button is disabled at once to block duplicate sends; only the countdown's onFinish
        // turns it back on.
        resendButton.setEnabled(false);
        FirebaseAnalytics.getInstance(VerifyEmailActivity.this).a("resend_verify_email", null);
        String displayName = userProfile.getDisplayName();
        com.google.firebase.functions.FirebaseFunctions endpoint = com.google.firebase.functions.FirebaseFunctions.getInstance(getString(R.string.cf_main_region));
        HashMap payload = new HashMap<>(java.util.Collections.singletonMap("displayName", displayName));
        // The language is only the code, for example "en" for an English United States default
        // locale.
        payload.put("locale", Locale.getDefault().getLanguage());
        FunctionCalls.call(endpoint, "resendVerifyEmail", payload, FunctionCallOptions.withEntry(payload, "push", true), FunctionCallOptions.create(endpoint, 5,
                com.google.android.gms.tasks.Tasks.forResult(null)))
                .addOnCompleteListener(VerifyEmailActivity.this, new OnCompleteListener<HttpsCallableResult>() {
                  @Override
                  public void onComplete(Task<HttpsCallableResult> task) {
                    if (task.isSuccessful()) {
                      HttpsCallableResult result = task.getResult();
                      // A null result, or any data other than this marker string, is taken to mean
                      // the server sent the email.
                      if (result == null || !"USE_CLIENT_SIDE_FIREBASE_VERIFY_EMAIL".equals(result.getData())
) {
                        startResendCountdown();
                        Toast.makeText(VerifyEmailActivity.this, getString(R.string.g_msg_email_sent), Toast.LENGTH_LONG).show();
                      } else {
                        // The server asks the client to send the verification email itself
                        account.sendEmailVerification().addOnCompleteListener(VerifyEmailActivity.this, new OnCompleteListener<Void>() {
                          @Override
                          public void onComplete(Task<Void> task) {
                            // The countdown starts whether or not the client-side send succeeded,
                            // so the button stays locked either way.
                            startResendCountdown();
                            if (task.isSuccessful()) {
                              Toast.makeText(VerifyEmailActivity.this, getString(R.string.g_msg_email_sent), Toast.LENGTH_LONG).show();
                            } else {
                              Toast.makeText(VerifyEmailActivity.this, getString(R.string.g_msg_unexpected_error), Toast.LENGTH_LONG).show();
                            }
                          }
                        });
                      }
                    } else {
                      // A failed call also starts the countdown, which keeps the rate limit in
                      // place after errors.
                      startResendCountdown();
                      Toast.makeText(VerifyEmailActivity.this, getString(R.string.g_msg_unexpected_error), Toast.LENGTH_LONG).show();
                    }
                  }
                });
      }
    });

    nextButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // finish() removes this screen, so back from the splash screen does not return here.
        Intent intent = new Intent(VerifyEmailActivity.this, SplashScreenActivity.class);
        intent.putExtra(SplashScreenActivity.FIRST_INSTALL_EXTRA, true);
        startActivity(intent);
        finish();
      }
    });
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_verify_email, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == android.R.id.home) {
      onBackPressed();
      return true;
    }
    if (id == R.id.action_edit_email) {
      Intent intent = new Intent(this, EditEmailActivity.class);
      startActivity(intent);
      return true;
    }
    if (id == R.id.action_sign_out) {
      AuthHelper.signOutAndNavigate(this, true);
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onResume() {
    super.onResume();
    // The email is re-read on every resume, not once in onCreate, so returning to this screen
    // shows the profile's current email.
    messageView.setText(getString(R.string.g_msg_before_using_app_must_confirm_email, userProfile.getEmail()));
  }

  @Override
  public void onStart() {
    super.onStart();

    // Listen for the verification flag being updated on the backend
    DocumentReference ref = FirebaseFirestore.getInstance().collection("usersAdmin").document(FirebaseAuth.getInstance().getCurrentUser().getUid());
    EventListener listener = new EventListener() {
      @Override
      public void onEvent(Object value, FirebaseFirestoreException error) {
        // The value is null when the listener reports an error, and that case does nothing.
        DocumentSnapshot snapshot = (DocumentSnapshot) value;
        if (snapshot != null) {
          if (snapshot.b("isEmailVerified")) {
            boolean isVerified = snapshot.n("isEmailVerified", Boolean.class);
            // Only a true value triggers markVerified; false leaves the screen as it is.
            if (isVerified) {
              markVerified(VerifyEmailActivity.this);
            }
          }
        }
      }
    };
    // Passing the activity detaches the listener on stop, so each onStart registers one fresh
    // listener.
    ref.addSnapshotListener(this, listener);

    // Poll if email is verified
    if (!verified) {
      handler.postDelayed(verificationPoller, 30 * 1000);
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    // Removes the queued poll; onStart schedules a new one if the account is still unverified.
    if (handler != null) {
      handler.removeCallbacksAndMessages(null);
    }
  }

  @Override
  public void onDestroy() {
    // Cancelling stops onTick and onFinish from touching the button after the activity is gone.
    if (resendTimer != null) {
      resendTimer.cancel();
    }
    super.onDestroy();
  }

  public void startResendCountdown() {
    // Runs for 120 seconds with a tick every second, and each tick rewrites the label as the
    // resend text followed by the remaining seconds in parentheses.
    CountDownTimer timer = new CountDownTimer(120 * 1000, 1000) {
      @Override
      public void onTick(long l) {
        long remainingSeconds = (long) AppUtils.roundTo(l / 1000.0, 0);
        String sus = getString(R.string.g_resend_link) + " (" + remainingSeconds + ")";
        resendButton.setText(sus);
      }

      @Override
      public void onFinish() {
        // The plain label comes back and the button is usable again unless already verified.
        resendButton.setText(R.string.g_resend_link);
        // The button comes back enabled only if verification has not happened in the meantime.
        resendButton.setEnabled(!verified);
      }
    };
    resendTimer = timer;
    timer.start();
  }
}
