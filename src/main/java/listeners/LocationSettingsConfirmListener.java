package listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.nortalia.android.fragments.settings.LocationSharingPreferenceFragment;

/**
 * Background location can no longer be asked for in a dialog (Android 11 and later), so OK opens
 * this app's page in the system settings, where the user can allow location all the time.
 */
public class LocationSettingsConfirmListener implements DialogInterface.OnClickListener {

    public final LocationSharingPreferenceFragment fragment;

    public LocationSettingsConfirmListener(LocationSharingPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int button) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", fragment.requireContext().getPackageName(), null));
        fragment.startActivity(intent);
    }
}
