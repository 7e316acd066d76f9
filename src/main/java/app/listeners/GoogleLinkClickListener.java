package app.listeners;

import android.view.View;

import com.nortalia.android.activities.LinkServicesActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class GoogleLinkClickListener implements View.OnClickListener {
    public final LinkServicesActivity activity;
    public final jb.c_2 signInClient;

    public GoogleLinkClickListener(final LinkServicesActivity activity, final jb.c_2 signInClient) {
        this.activity = activity;
        this.signInClient = signInClient;
    }

    @Override
    public void onClick(final View v) {
        // The account is fetched before the linking flag is set. Any result check keyed on the 1
        // passed below must use the same value.
        GoogleSignInAccount signInAccount = GoogleSignIn.a(activity, signInClient);
        activity.googleFitView.setLinking(true);
        GoogleSignIn.e(
                activity,
                1,
                signInAccount,
                signInClient);
    }
}
