/*
 * Launches the heart rate device scan screen for a result when the preference is clicked, and
 * reports the click as handled.
 */
package app.settings.listeners;

import android.content.Intent;

import androidx.preference.Preference;

import com.nortalia.android.activities.HeartRateDeviceScanActivity;
import com.nortalia.android.fragments.settings.ActivitySetupPreferenceFragment;

public class OpenHeartRateScanListener implements Preference.OnPreferenceClickListener {
    public final ActivitySetupPreferenceFragment settingsFragment;

    public OpenHeartRateScanListener(ActivitySetupPreferenceFragment fragment) {
        this.settingsFragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        final Intent intent = new Intent(settingsFragment.getContext(), HeartRateDeviceScanActivity.class);
        // The result comes back to the fragment under request code 8.
        settingsFragment.startActivityForResult(intent, 8);
        return true;
    }
}
