/*
 * Builds the privacy screen: four list preferences for activities, activities map, trainings and
 * routes. Each list offers private, friends and public, saved as the strings "-1", "2" and "1"
 * through a PreferenceStore. After the same BaseActivity, Realm and user checks as the other
 * settings screens, each list gets its stored value (friends when missing), the shared labels and
 * a summary from PrivacyHelper. The activities and activities map lists are linked: changing one
 * can also rewrite the other, both in the user settings and in its list. Trainings and routes only
 * update their own summary.
 */
package com.nortalia.android.fragments.settings;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.nortalia.android.R;

import io.realm.Realm;

import app.listeners.BaseActivity;
import app.data.model.UserProfile;
import app.util2.PreferenceStore;
import app.util2.PrivacyHelper;

public class PrivacyPreferenceFragment extends PreferenceFragmentCompat {

    public Realm realm;
    public UserProfile user;

    /**
     * Kept as fields because each one's change listener sets the other's value and summary.
     * activitiesMapPreference is assigned after the activities listener is attached; this works
     * because listeners run only on a later user change.
     */
    public ListPreference activitiesPreference;
    public ListPreference activitiesMapPreference;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.settings_preferences_privacy);

        // Setup realm
        Activity activity = this.getActivity();
        if (!(activity instanceof BaseActivity)) {
            activity.finish();
            return;
        }
        this.realm = ((BaseActivity) activity).getRealm();
        this.user = ((BaseActivity) activity).userProfile;

        if (this.realm == null || this.user == null) {
            activity.finish();
            return;
        }

        final PreferenceStore preferences = new PreferenceStore(this.getContext());
        this.getPreferenceManager().setPreferenceDataStore(preferences);

        // Set values: private, friends, public
        final CharSequence[] values = {
                String.valueOf(-1L),
                String.valueOf(2L),
                String.valueOf(1L)
        };
        // Public is stored as 1 and friends as 2, so the entry order does not follow numeric
        // order.
        final CharSequence[] labels = {
                this.getString(R.string.privacy_private),
                this.getString(R.string.privacy_friends),
                this.getString(R.string.privacy_public)
        };

        // Alter activities pref
        final String activitiesPrefKey = this.getString(R.string.preference_key_privacy_activities);
        this.activitiesPreference = (ListPreference) findPreference(activitiesPrefKey);
        // Set preference values
        String activitiesPrivacy = preferences.getString(activitiesPrefKey, String.valueOf(2L));
        // The stored string must equal one of the values for the list to mark an entry.
        this.activitiesPreference.setValue(activitiesPrivacy);
        this.activitiesPreference.setEntries(labels);
        this.activitiesPreference.setEntryValues(values);

        // Long.parseLong throws NumberFormatException if the stored string is not a number.
        this.activitiesPreference.setSummary(PrivacyHelper.privacyLabel(this.getContext(), Long.parseLong(activitiesPrivacy)));
        this.activitiesPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String value = (String) newValue;
                long activitiesPrivacy = Long.parseLong(value);
                // Read from the user settings, not from the map list's current value.
                long activitiesMapPrivacy = PrivacyPreferenceFragment.this.user.getSettings().getActivitiesMapPrivacy();

                if (activitiesPrivacy == -1L) {
                    // If activities' privacy is set to PRIVATE, activities map's privacy is forced to PRIVATE
                    PrivacyPreferenceFragment.this.realm.a();
                    PrivacyPreferenceFragment.this.user.getSettings().setActivitiesMapPrivacy(-1L);
                    // Setting the value from code does not call the map list's own change
                    // listener, so the two listeners do not trigger each other.
                    PrivacyPreferenceFragment.this.activitiesMapPreference.setValue(String.valueOf(-1L));
                    PrivacyPreferenceFragment.this.realm.i();
                } else if (activitiesPrivacy == 2L && activitiesMapPrivacy != -1L) {
                    // If activities' privacy is set to FRIENDS and activities map's is set to something other than PRIVATE, reset to friends
                    PrivacyPreferenceFragment.this.realm.a();
                    // For example, with the map on public, choosing friends for activities moves
                    // the map to friends. A private map stays private. Choosing public for
                    // activities leaves the map unchanged.
                    PrivacyPreferenceFragment.this.user.getSettings().setActivitiesMapPrivacy(2L);
                    PrivacyPreferenceFragment.this.activitiesMapPreference.setValue(String.valueOf(2L));
                    PrivacyPreferenceFragment.this.realm.i();
                }

                preference.setSummary(PrivacyHelper.privacyLabel(PrivacyPreferenceFragment.this.getContext(), Long.parseLong(value)));
                // Rebuilt from the user settings every time, so it is correct whether or not the
                // map was changed above.
                PrivacyPreferenceFragment.this.activitiesMapPreference.setSummary(PrivacyHelper.privacyLabel(getContext(), PrivacyPreferenceFragment.this.user.getSettings().getActivitiesMapPrivacy()));
                return true;
            }
        });

        // Alter activities map pref
        final String activitiesMapPreKey = this.getString(R.string.preference_key_privacy_activities_map);
        this.activitiesMapPreference = (ListPreference) findPreference(activitiesMapPreKey);
        // Set preference values
        String activitiesMapPrivacy = preferences.getString(activitiesMapPreKey, String.valueOf(2L));
        this.activitiesMapPreference.setValue(activitiesMapPrivacy);
        this.activitiesMapPreference.setEntries(labels);
        this.activitiesMapPreference.setEntryValues(values);

        this.activitiesMapPreference.setSummary(PrivacyHelper.privacyLabel(this.getContext(), Long.parseLong(activitiesMapPrivacy)));
        this.activitiesMapPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Read from the user settings before the new map value is applied.
                long activitiesPrivacy = PrivacyPreferenceFragment.this.user.getSettings().getActivitiesPrivacy();

                String value = (String) newValue;
                long activitiesMapPrivacy = Long.parseLong(value);

                if (activitiesMapPrivacy == 1L) {
                    // If activities map's privacy is set to PUBLIC, activities's privacy is forced to PUBLIC
                    PrivacyPreferenceFragment.this.realm.a();
                    // For example, choosing public for the map also makes activities public, even
                    // if they were private.
                    PrivacyPreferenceFragment.this.user.getSettings().setActivitiesPrivacy(1L);
                    PrivacyPreferenceFragment.this.activitiesPreference.setValue(String.valueOf(1L));
                    PrivacyPreferenceFragment.this.realm.i();
                } else if (activitiesMapPrivacy == 2L && activitiesPrivacy != 1L) {
                    // If activities map's privacy is set to FRIENDS and activities's is set to something other than PUBLIC, reset to friends
                    PrivacyPreferenceFragment.this.realm.a();
                    // For example, choosing friends for the map while activities are private
                    // raises activities to friends. If activities are public, nothing changes.
                    // Choosing private for the map changes nothing.
                    PrivacyPreferenceFragment.this.user.getSettings().setActivitiesPrivacy(2L);
                    PrivacyPreferenceFragment.this.activitiesPreference.setValue(String.valueOf(2L));
                    PrivacyPreferenceFragment.this.realm.i();
                }

                // Reread from the user settings, so it shows any change made above.
                PrivacyPreferenceFragment.this.activitiesPreference.setSummary(PrivacyHelper.privacyLabel(PrivacyPreferenceFragment.this.getContext(), PrivacyPreferenceFragment.this.user.getSettings().getActivitiesPrivacy()));
                preference.setSummary(PrivacyHelper.privacyLabel(PrivacyPreferenceFragment.this.getContext(), Long.parseLong(value)));
                return true;
            }
        });

        // Alter trainings pref
        final String trainingsPrefKey = this.getString(R.string.preference_key_privacy_trainings);
        ListPreference trainingsPrivacyPreference = (ListPreference) findPreference(trainingsPrefKey);
        // Set preference values
        String trainingsPrivacy = preferences.getString(trainingsPrefKey, String.valueOf(2L));
        trainingsPrivacyPreference.setValue(trainingsPrivacy);
        trainingsPrivacyPreference.setEntries(labels);
        trainingsPrivacyPreference.setEntryValues(values);

        trainingsPrivacyPreference.setSummary(PrivacyHelper.privacyLabel(this.getContext(), Long.parseLong(trainingsPrivacy)));
        trainingsPrivacyPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Trainings are not linked to any other list. Returning true lets the value be
                // saved.
                preference.setSummary(PrivacyHelper.privacyLabel(PrivacyPreferenceFragment.this.getContext(), Long.parseLong((String) newValue)));
                return true;
            }
        });

        // Alter routes pref
        final String routesPreKey = this.getString(R.string.preference_key_privacy_routes);
        ListPreference routesPreference = (ListPreference) findPreference(routesPreKey);
        // Set preference values
        String routesPrivacy = preferences.getString(routesPreKey, String.valueOf(2L));
        routesPreference.setValue(routesPrivacy);
        routesPreference.setEntries(labels);
        routesPreference.setEntryValues(values);

        routesPreference.setSummary(PrivacyHelper.privacyLabel(this.getContext(), Long.parseLong(routesPrivacy)));
        routesPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Same as trainings: routes only refresh their own summary.
                preference.setSummary(PrivacyHelper.privacyLabel(PrivacyPreferenceFragment.this.getContext(), Long.parseLong((String) newValue)));
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        // The title is set on each resume, because these settings screens share the host's action
        // bar.
        super.onResume();
        // Show title
        ((AppCompatActivity) this.getActivity()).getSupportActionBar().setTitle(R.string.preference_title_privacy);
    }
}
