/*
 * Sets up the general preferences screen. onCreatePreferences finishes the host activity unless it
 * is a BaseActivity with a Realm and a user profile. Otherwise it backs the screen with a
 * PreferenceStore, sets the data saver switch from its stored value and hides the appearance
 * preference. onResume only sets the action bar title.
 */
package com.nortalia.android.fragments.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.nortalia.android.R;

import io.realm.Realm;

import app.listeners.BaseActivity;
import app.data.model.UserProfile;
import app.util2.AppUtils;
import app.util2.PreferenceStore;

public class PreferencesPreferenceFragment extends PreferenceFragmentCompat {

    /**
     * Created in onCreatePreferences and set as the manager's data store, so switch changes are
     * saved through it.
     */
    public PreferenceStore preferences;

    public Realm realm;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.settings_preferences_preferences);

        // Setup realm
        Activity activity = this.getActivity();
        if (!(activity instanceof BaseActivity)) {
            activity.finish();
            return;
        }
        this.realm = ((BaseActivity) activity).getRealm();
        UserProfile user = ((BaseActivity) activity).userProfile;

        if (this.realm == null || user == null) {
            activity.finish();
            return;
        }

        this.preferences = new PreferenceStore(this.getContext());
        this.getPreferenceManager().setPreferenceDataStore(this.preferences);

        // Set warning to data saver pref
        final String dataSaverPrefKey = this.getString(R.string.preference_key_data_saver);
        // A value never stored reads as false, so the switch starts off.
        boolean dataSaverEnabled = this.preferences.getBoolean(dataSaverPrefKey, false);
        ((SwitchPreferenceCompat) findPreference(dataSaverPrefKey)).setChecked(dataSaverEnabled);

        final Preference appearancePreference = findPreference(this.getString(R.string.preference_key_appearance));
        Context appContext = AppUtils.appContext;
        // Hidden every time the screen is built.
        appearancePreference.setVisible(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Show title
        ((AppCompatActivity) this.getActivity()).getSupportActionBar().setTitle(R.string.preference_title_preferences);
    }
}
