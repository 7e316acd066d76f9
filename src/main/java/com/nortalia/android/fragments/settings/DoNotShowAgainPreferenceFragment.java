/*
 * Shows three "do not show again" checkboxes backed by PreferenceStore keys and sets the action
 * bar title on each resume.
 */
package com.nortalia.android.fragments.settings;

import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.nortalia.android.R;

import app.util2.PreferenceStore;

public class DoNotShowAgainPreferenceFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.settings_preferences_do_not_show_again);

        // With the store installed as the data store, later checkbox changes go through the same
        // PreferenceStore the initial values are read from.
        PreferenceStore appSettings = new PreferenceStore(getContext());
        getPreferenceManager().setPreferenceDataStore(appSettings);

        // A key missing from settings_preferences_do_not_show_again yields null here, and the setChecked
        // call below throws.
        String key = getString(R.string.preference_key_do_not_show_again_quit_without_saving);
        // Each key defaults to false when unset, and its value is pushed into the checkbox
        // explicitly. The same three steps repeat for the release-notes and share-activity keys.
        boolean preferenceValue = appSettings.getBoolean(key, false);
        CheckBoxPreference checkBoxPreference = findPreference(key);
        checkBoxPreference.setChecked(preferenceValue);

        key = getString(R.string.preference_key_do_not_show_again_release_notes);
        preferenceValue = appSettings.getBoolean(key, false);
        checkBoxPreference = findPreference(key);
        checkBoxPreference.setChecked(preferenceValue);

        key = getString(R.string.preference_key_do_not_show_again_share_activity);
        preferenceValue = appSettings.getBoolean(key, false);
        checkBoxPreference = findPreference(key);
        checkBoxPreference.setChecked(preferenceValue);
    }

    @Override
    public void onResume() {
        // Assumes an AppCompatActivity host with a support action bar.
        super.onResume();
        ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.preference_title_do_not_show_again);
    }
}
