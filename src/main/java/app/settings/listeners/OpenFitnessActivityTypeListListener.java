/*
 * Opens the fitness activity type list from a preference click, started for a result so the
 * fragment receives the choice.
 */
package app.settings.listeners;

import android.content.Intent;

import androidx.preference.Preference;

import com.nortalia.android.activities.FitnessActivityTypeListActivity;
import com.nortalia.android.fragments.settings.ActivitySetupPreferenceFragment;

public class OpenFitnessActivityTypeListListener implements Preference.OnPreferenceClickListener {
    public final ActivitySetupPreferenceFragment settingsFragment;

    public OpenFitnessActivityTypeListListener(ActivitySetupPreferenceFragment fragment) {
        this.settingsFragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(settingsFragment.getContext(), FitnessActivityTypeListActivity.class);
        // Request code 3 is how the fragment's result handler tells this screen's reply apart.
        settingsFragment.startActivityForResult(intent, 3);
        // True marks the click as handled.
        return true;
    }
}
