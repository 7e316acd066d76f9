package app.listeners;

import app.util2.AppLogger;
import com.nortalia.android.activities.LinkAuthProvidersActivity;
import com.nortalia.android.activities.LinkCredentialListener;
import com.facebook.FacebookException;

public class FacebookLinkCallback implements d6.j_2 {
    public final LinkAuthProvidersActivity activity;
    public final te.g_2 linkClient;

    public FacebookLinkCallback(final LinkAuthProvidersActivity activity, final te.g_2 linkClient) {
        this.activity = activity;
        this.linkClient = linkClient;
    }

    @Override
    public void a() {
        LinkAuthProvidersActivity.refreshAdapter(activity);
    }

    @Override
    public void b(final FacebookException exception) {
        AppLogger.logException(exception);
    }

    @Override
    public void e(final Object ob) {
        // A result of any other type throws ClassCastException before any linking starts.
        z8.y_2 result = (z8.y_2)ob;
        String token = result.a.E;
        te.f_2 cred = new te.f_2(token);
        // The listener receives the same cred and linkClient, so it works with exactly what was
        // submitted here.
        linkClient.U(cred).c(activity, new LinkCredentialListener(activity, cred, linkClient, true));
    }
}
