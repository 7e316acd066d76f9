package app.listeners;

import android.app.PendingIntent;
import android.content.IntentSender;
import android.os.Looper;
import android.view.View;

import app.util2.AppLogger;

import com.nortalia.android.activities.MainActivity;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;

import java.util.Objects;

public class MainActivityLocationResultCallback implements pc.c_2<y.d_2> {

    public final MainActivity activity;
    
    public MainActivityLocationResultCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
    
    @Override
    public void a(pc.g_2<y.d_2> task) {
        if (task.u()) {
            // The flag is cleared and the banner refreshed only when the flag changes, so repeated
            // results do not redraw it.
            if (activity.locationDisabled) {
                activity.locationDisabled = false;
                activity.updateBannerForPermissions();
            }
            try {
                // A new client is created for every result where u() holds, replacing any earlier
                // one.
                activity.locationClient = new dc.a_2(activity);
                activity.locationClient.g(activity.locationRequest, activity.locationCallback, 
                        Looper.myLooper());
                activity.myLocationButton.setVisibility(View.VISIBLE);
                activity.gpsSignalChip.setVisibility(View.VISIBLE);
                activity.weatherChip.setVisibility(View.VISIBLE);
                activity.startButton.setEnabled(true);
            } catch (SecurityException e) {
                AppLogger.logException(e);
            }
        } else if (task.p() instanceof ResolvableApiException) {
            // Failures that are not ResolvableApiException are ignored.
            try {
                // The resolution dialog is offered only while locationDisabled is false.
                if (!activity.locationDisabled) {
                    ResolvableApiException resolvable = (ResolvableApiException) task.p();
                    Status status = ((ResolvableApiException) resolvable).a;
                    if (status.J()) {
                        PendingIntent pendingIntent = status.D;
                        Objects.requireNonNull(pendingIntent, "null reference");
                        // Request code 7 identifies this resolution when the result returns in
                        // onActivityResult.
                        activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 7, null, 0, 0, 0);
                    }
                }
            } catch (IntentSender.SendIntentException ignored) {
                // unused
            }
        }
    }
}
