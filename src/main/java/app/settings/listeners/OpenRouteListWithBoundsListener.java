/*
 * Opens the route list for a result only when the hosting activity's intent carries both last
 * valid coordinates. It passes those coordinates, the current activity type from user data, and
 * EXTRA_IS_NONE_ROUTE_AVAILABLE set to false.
 */
package app.settings.listeners;

import android.content.Intent;

import androidx.preference.Preference;

import com.nortalia.android.activities.FitnessActivitySetupActivity;
import com.nortalia.android.activities.RouteListActivity;
import com.nortalia.android.fragments.settings.ActivitySetupPreferenceFragment;

public class OpenRouteListWithBoundsListener implements Preference.OnPreferenceClickListener {
    public final ActivitySetupPreferenceFragment settingsFragment;

    public OpenRouteListWithBoundsListener(ActivitySetupPreferenceFragment fragment) {
        this.settingsFragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        final double lastValidLat = settingsFragment.getActivity().getIntent().getDoubleExtra(FitnessActivitySetupActivity.EXTRA_LAST_VALID_LAT, -1);
        final double lastValidLon = settingsFragment.getActivity().getIntent().getDoubleExtra(FitnessActivitySetupActivity.EXTRA_LAST_VALID_LON, -1);
        // If either coordinate is missing (-1), nothing is launched, yet the click still reports
        // as handled.
        if (lastValidLat != -1 && lastValidLon != -1) {
            final Intent intent = new Intent();
            intent.setClass(settingsFragment.getContext(), RouteListActivity.class);
            intent.putExtra(RouteListActivity.EXTRA_IS_NONE_ROUTE_AVAILABLE, false);
            intent.putExtra(RouteListActivity.EXTRA_LAST_VALID_LAT, lastValidLat);
            intent.putExtra(RouteListActivity.EXTRA_LAST_VALID_LON, lastValidLon);
            // Read from the user data's activity setup at click time, so it reflects the current
            // setup.
            intent.putExtra(RouteListActivity.EXTRA_GHOST_MODE_ACTIVITY_TYPE, settingsFragment.userData.getActivitySetup().getActivityType());
            // Request code 10 separates this result from the plain route list's 4.
            settingsFragment.startActivityForResult(intent, 10);
        }
        return true;
    }
}
