// Stand-in for Play Core app-update (needs the Play Store, absent here): one shared manager that
// always reports that no update is available.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.install.model.UpdateAvailability;

public final class AppUpdateManagerFactory {

    private static AppUpdateManager instance;

    private AppUpdateManagerFactory() {
    }

    public static synchronized AppUpdateManager create(Context context) {
        if (instance == null) {
            instance = new AppUpdateManager() {
                @Override
                public Task<AppUpdateInfo> getAppUpdateInfo() {
                    // The info always says UPDATE_NOT_AVAILABLE and asks nothing of the Play
                    // Store, unlike the real manager, so no update is ever offered.
                    return Tasks.forResult(new AppUpdateInfo(
                            context.getApplicationContext() != null
                                    ? context.getApplicationContext().getPackageName()
                                    : context.getPackageName(),
                            UpdateAvailability.UPDATE_NOT_AVAILABLE));
                }

                @Override
                public boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo,
                                                        int appUpdateType, Activity activity,
                                                        int requestCode)
                        throws IntentSender.SendIntentException {
                    // No flow can start without the Play Store.
                    return false;
                }
            };
        }
        return instance;
    }
}
