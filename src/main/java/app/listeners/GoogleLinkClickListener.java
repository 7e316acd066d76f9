/*
 * Starts linking Google Fit from a click. It obtains an account value from GoogleSignIn for the
 * fitness options and marks the Google Fit view as linking. It then calls GoogleSignIn with the
 * activity, request code 1, that account and the same options.
 */
package app.listeners;

import android.view.View;

import com.nortalia.android.activities.LinkServicesActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.FitnessOptions;

public class GoogleLinkClickListener implements View.OnClickListener {
    public final LinkServicesActivity activity;
    /**
     * These fitness options are used both for the account lookup and for the later call, so the
     * two calls refer to the same set of options.
     */
    public final FitnessOptions signInClient;

    public GoogleLinkClickListener(final LinkServicesActivity activity, final FitnessOptions signInClient) {
        this.activity = activity;
        this.signInClient = signInClient;
    }

    @Override
    public void onClick(final View v) {
        GoogleSignInAccount signInAccount = GoogleSignIn.a(activity, signInClient);
        activity.googleFitView.setLinking(true);
        GoogleSignIn.e(
                activity,
                1,
                signInAccount,
                signInClient);
    }
}
