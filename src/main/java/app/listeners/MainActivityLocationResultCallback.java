/*
 * Handles the result of a location settings check for MainActivity. On success it clears
 * locationDisabled, sets up the fused location client and reveals the location controls; on a
 * resolvable failure it starts the resolution flow with request code 7 unless locationDisabled is
 * already set. Other failures are ignored.
 */
package app.listeners;

import android.app.PendingIntent;
import android.content.IntentSender;
import android.os.Looper;
import android.view.View;

import app.util2.AppLogger;

import com.nortalia.android.activities.MainActivity;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsResponse;

import java.util.Objects;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class MainActivityLocationResultCallback implements OnCompleteListener<LocationSettingsResponse> {

    public final MainActivity activity;
    
    public MainActivityLocationResultCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
    
    @Override
    public void onComplete(Task<LocationSettingsResponse> task) {
        if (task.isSuccessful()) {
            // The banner is refreshed only when the flag actually changes, so repeated successes
            // do no extra work.
            if (activity.locationDisabled) {
                activity.locationDisabled = false;
                activity.updateBannerForPermissions();
            }
            try {
                activity.locationClient = LocationServices.getFusedLocationProviderClient(activity);
                // A SecurityException from here on skips the remaining lines, leaving the location
                // button, chips and start button unchanged before it is logged.
                activity.locationClient.g(activity.locationRequest, activity.locationCallback, 
                        Looper.myLooper());
                activity.myLocationButton.setVisibility(View.VISIBLE);
                activity.gpsSignalChip.setVisibility(View.VISIBLE);
                activity.weatherChip.setVisibility(View.VISIBLE);
                activity.startButton.setEnabled(true);
            } catch (SecurityException e) {
                AppLogger.logException(e);
            }
        } else if (task.getException() instanceof ResolvableApiException) {
            try {
                // With locationDisabled set, the resolution prompt is not shown again.
                if (!activity.locationDisabled) {
                    ResolvableApiException resolvable = (ResolvableApiException) task.getException();
                    Status status = ((ResolvableApiException) resolvable).getStatus();
                    if (status.hasResolution()) {
                        PendingIntent pendingIntent = status.getResolution();
                        Objects.requireNonNull(pendingIntent, "null reference");
                        // The user's answer arrives in the activity's onActivityResult under
                        // request code 7; a SendIntentException is swallowed.
                        activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 7, null, 0, 0, 0);
                    }
                }
            } catch (IntentSender.SendIntentException ignored) {
                // unused
            }
        }
    }
}
