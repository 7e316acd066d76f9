/*
 * Updates the interval preference's summary with the fragment's duration formatting of the chosen
 * value, then accepts the change.
 */
package app.settings.listeners;

import androidx.preference.Preference;

import com.nortalia.android.fragments.settings.ActivitySetupPreferenceFragment;

public class ActivityIntervalChangeListener implements Preference.OnPreferenceChangeListener {
    public final ActivitySetupPreferenceFragment settingsFragment;

    public ActivityIntervalChangeListener(ActivitySetupPreferenceFragment fragment) {
        this.settingsFragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String str = (String) newValue;
        // Non-numeric input throws NumberFormatException here.
        long parseLong = Long.parseLong(str);
        ActivitySetupPreferenceFragment fragment = this.settingsFragment;
        preference.setSummary(fragment.formatDuration(parseLong));
        // True lets the preference persist the new value after the summary is set.
        return true;
    }
}
