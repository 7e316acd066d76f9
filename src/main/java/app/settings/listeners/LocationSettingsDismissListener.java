/*
 * Dialog click handler that does nothing; the fragment given to the constructor is neither stored
 * nor used.
 */
package app.settings.listeners;

import android.content.DialogInterface;

import com.nortalia.android.fragments.settings.LocationSharingPreferenceFragment;

public class LocationSettingsDismissListener implements DialogInterface.OnClickListener {
    public LocationSettingsDismissListener(LocationSharingPreferenceFragment fragment) { }

    @Override
    public void onClick(DialogInterface dialog, int button) {}
}
