/*
 * Opens the route list for a result, passing on the last valid coordinates from the hosting
 * activity's intent when both are present.
 */
package app.settings.listeners;

import android.content.Intent;

import androidx.preference.Preference;

import com.nortalia.android.activities.FitnessActivitySetupActivity;
import com.nortalia.android.activities.RouteListActivity;
import com.nortalia.android.fragments.settings.ActivitySetupPreferenceFragment;

public class OpenRouteListListener implements Preference.OnPreferenceClickListener {
    public final ActivitySetupPreferenceFragment settingsFragment;

    public OpenRouteListListener(ActivitySetupPreferenceFragment fragment) {
        this.settingsFragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        final Intent intent = new Intent(settingsFragment.getContext(), RouteListActivity.class);
        // -1 is the default when the extra is missing and serves as the absent marker.
        final double lastLat = settingsFragment.getActivity().getIntent().getDoubleExtra(FitnessActivitySetupActivity.EXTRA_LAST_VALID_LAT, -1);
        final double lastLon = settingsFragment.getActivity().getIntent().getDoubleExtra(FitnessActivitySetupActivity.EXTRA_LAST_VALID_LON, -1);

        // Both must be present; if only one is set, neither extra is added and the list opens
        // without a location.
        if (lastLat != -1 && lastLon != -1) {
            intent.putExtra(RouteListActivity.EXTRA_LAST_VALID_LAT, lastLat);
            intent.putExtra(RouteListActivity.EXTRA_LAST_VALID_LON, lastLon);
        }
        // Launched in every case, under request code 4.
        settingsFragment.startActivityForResult(intent, 4);
        return true;
    }
}
