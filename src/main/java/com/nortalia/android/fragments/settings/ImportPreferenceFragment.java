/*
 * Turns three import preferences into launchers for the import screen: after the XML is inflated,
 * each key is bound to a click listener that starts ImportActivitiesActivity with that key's
 * integer import type as an extra, and onResume sets the action bar title.
 */
package com.nortalia.android.fragments.settings;

import android.content.Intent;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.nortalia.android.R;
import com.nortalia.android.activities.ImportActivitiesActivity;

public class ImportPreferenceFragment extends PreferenceFragmentCompat {

	@Override
	public void onCreatePreferences(Bundle bundle, String rootKey) {
		addPreferencesFromResource(R.xml.settings_preferences_import);
		// Each source key gets its own type value, sent under EXTRA_IMPORT_TYPE_KEY when the
		// preference is clicked.
		setupImportPreference(getString(R.string.preference_key_import_runkeeper), 1);
		setupImportPreference(getString(R.string.preference_key_import_strava), 2);
		setupImportPreference(getString(R.string.preference_key_import_runtastics), 3);
	}

	// Opens the import screen for the given source when the preference is clicked
	public final void setupImportPreference(String key, int importType) {
		// findPreference returns null for a key absent from the inflated XML, so this must run
		// after addPreferencesFromResource and every key must exist there.
		Preference preference = findPreference(key);
		preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(getContext(), ImportActivitiesActivity.class);
				intent.putExtra(ImportActivitiesActivity.EXTRA_IMPORT_TYPE_KEY, importType);
				startActivity(intent);
				return true;
			}
		});
	}


	@Override
	public void onResume() {
		super.onResume();
		((androidx.appcompat.app.AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.preference_title_import);
	}

}
