/*
 * Labels and stores a numeric appearance value under prefKey, and offers a restart whenever the
 * chosen string differs from defaultValue.
 */
package app.settings.listeners;

import androidx.preference.Preference;

import com.nortalia.android.fragments.settings.AppearancePreferenceFragment;

public class AppearanceValueChangeListener implements Preference.OnPreferenceChangeListener {
    public final AppearancePreferenceFragment appearanceFragment;
    public final String prefKey;
    public final String defaultValue;

    public AppearanceValueChangeListener(AppearancePreferenceFragment fragment,
                                         String prefKey, String defaultValue) {
        this.appearanceFragment = fragment;
        this.prefKey = prefKey;
        this.defaultValue = defaultValue;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String strValue = (String) newValue;
        preference.setSummary(appearanceFragment.getValueLabel(Long.parseLong(strValue)));
        // Stored explicitly here, although returning true also lets the preference persist it.
        appearanceFragment.preferences.setLong(prefKey, Long.parseLong(strValue));

        // The check compares raw strings, so "01" against a default of "1" still counts as a
        // change.
        if ((!strValue.equals(defaultValue))) {
            AppearancePreferenceFragment.showRestartDialog(appearanceFragment);
        }
        return true;
    }
}
