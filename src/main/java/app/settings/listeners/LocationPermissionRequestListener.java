/*
 * Asks the fragment to request a location permission when the dialog button is clicked.
 */
package app.settings.listeners;

import android.content.DialogInterface;
import android.os.Build;

import com.nortalia.android.fragments.settings.LocationSharingPreferenceFragment;

public class LocationPermissionRequestListener implements DialogInterface.OnClickListener {
    public final LocationSharingPreferenceFragment locationFragment;

    public LocationPermissionRequestListener(LocationSharingPreferenceFragment fragment) {
        this.locationFragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int button) {
        // API 29 and up request background location and older versions fine location; request code
        // 1 identifies the result in the fragment's callback.
        locationFragment.requestPermissions(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? new String[]{"android.permission.ACCESS_BACKGROUND_LOCATION"} : new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 1);
    }
}
