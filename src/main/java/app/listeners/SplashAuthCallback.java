package app.listeners;

import android.content.IntentSender;

import app.util2.AppLogger;
import com.nortalia.android.activities.SplashScreenActivity;

/**
 * Handles completion of a ge task. Every path ends either in client.b launching a flow or in
 * activity.navigateToMain().
 */
public class SplashAuthCallback implements ge.a_2<xd.a_2> {
    public final SplashScreenActivity activity;
    public final xd.b_2 client;

    public SplashAuthCallback(final SplashScreenActivity activity, final xd.b_2 client) {
        this.activity = activity;
        this.client = client;
    }

    @Override
    public void e(final ge.m_2<xd.a_2> task) {
        if(task.c()) {
            xd.a_2 response = (xd.a_2) task.b();
            // start the update flow when one is offered, otherwise continue to the app
            if(response.a == 2) {
                if(response.a(xd.c_2.c(1)) != null) {
                    try {
                        client.b(response, 1, activity, 1);
                        // Returning here skips navigateToMain. A SendIntentException instead falls
                        // through to it.
                        return;
                    } catch(IntentSender.SendIntentException e) {
                        AppLogger.logException(e);
                    }
                }
            }
            activity.navigateToMain();
        }else{
            // A failed task still leads to the main screen, so this outcome never leaves the
            // splash stuck.
            task.a().printStackTrace();
            activity.navigateToMain();
        }
    }
}
