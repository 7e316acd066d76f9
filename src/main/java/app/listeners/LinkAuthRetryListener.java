package app.listeners;

import com.nortalia.android.activities.LinkAuthProvidersActivity;

public class LinkAuthRetryListener implements pc.c_2<Void> {
    public final LinkAuthProvidersActivity activity;

    public LinkAuthRetryListener(final LinkAuthProvidersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(final pc.g_2<Void> task) {
        activity.showCredentialInUseDialog();
    }
}
