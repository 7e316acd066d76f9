/*
 * Decides, from a Play app update check, whether the splash screen starts an immediate update or
 * moves on to the main screen.
 */
package app.listeners;

import android.content.IntentSender;

import app.util2.AppLogger;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.nortalia.android.activities.SplashScreenActivity;

public class SplashAuthCallback implements OnCompleteListener<AppUpdateInfo> {
    public final SplashScreenActivity activity;
    public final AppUpdateManager client;

    public SplashAuthCallback(final SplashScreenActivity activity, final AppUpdateManager client) {
        this.activity = activity;
        this.client = client;
    }

    @Override
    public void onComplete(final Task<AppUpdateInfo> task) {
        if(task.isSuccessful()) {
            AppUpdateInfo response = task.getResult();
            // start the update flow when one is offered, otherwise continue to the app
            if(response.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                if(response.isUpdateTypeAllowed(AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE))) {
                    try {
                        // Request code 1 tags the update flow's result delivered to the splash
                        // activity.
                        client.startUpdateFlowForResult(response, AppUpdateType.IMMEDIATE, activity, 1);
                        // Returning here skips navigation, so the app does not open behind the
                        // update screen.
                        return;
                    } catch(IntentSender.SendIntentException e) {
                        AppLogger.logException(e);
                    }
                }
            }
            // This is reached when there is no update, when immediate updates are not allowed, or
            // when the update intent fails to send, so a failed update check never leaves the
            // splash screen stuck.
            activity.navigateToMain();
        }else{
            task.getException().printStackTrace();
            activity.navigateToMain();
        }
    }
}
