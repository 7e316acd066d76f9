/*
 * Click handler that ignores both the fragment passed to its constructor and the click itself,
 * doing nothing.
 */
package app.settings.listeners;

import android.content.DialogInterface;

import com.nortalia.android.fragments.settings.LocationSharingPreferenceFragment;

public class LocationPermissionCancelListener implements DialogInterface.OnClickListener {
    public LocationPermissionCancelListener(LocationSharingPreferenceFragment fragment) {

    }

    @Override
    public void onClick(DialogInterface dialog, int button) {}
}
