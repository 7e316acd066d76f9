/*
 * Applies a chosen appearance mode: updates the summary and stores the value under prefKey through
 * the fragment's preferences. When the value differs from defaultValue, it also sets the AppCompat
 * night mode and shows the restart dialog.
 */
package app.settings.listeners;

import androidx.preference.Preference;

import com.nortalia.android.fragments.settings.AppearancePreferenceFragment;

import androidx.appcompat.app.AppCompatDelegate;

public class AppearanceModeChangeListener implements Preference.OnPreferenceChangeListener {
    public final AppearancePreferenceFragment appearanceFragment;
    public final String prefKey;
    public final String defaultValue;

    public AppearanceModeChangeListener(AppearancePreferenceFragment fragment,
                                  String prefKey, String defaultValue) {
        this.appearanceFragment = fragment;
        this.prefKey = prefKey;
        this.defaultValue = defaultValue;
    }

    @Override
    public boolean onPreferenceChange(final Preference preference, Object newValue) {
        final String strValue = (String) newValue;
        final long mode = Long.parseLong(strValue);

        preference.setSummary(appearanceFragment.getModeLabel(mode));
        appearanceFragment.preferences.setLong(prefKey, mode);

        if (!strValue.equals(defaultValue)) {
            // Mode 0 maps to follow-system (-1), 1 to night off and 2 to night on; any other value
            // leaves the night mode as is but still shows the dialog.
            if (mode == 0L) {
                AppCompatDelegate.setDefaultNightMode(-1);
            } else if (mode == 1L) {
                AppCompatDelegate.setDefaultNightMode(1);
            } else if (mode == 2L) {
                AppCompatDelegate.setDefaultNightMode(2);
            }

            AppearancePreferenceFragment.showRestartDialog(appearanceFragment);
        }
        // False stops the preference from persisting the value itself, since setLong above already
        // stored it.
        return false;
    }
}
