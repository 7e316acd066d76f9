/*
 * Manages the livestream switch and its stream URL field through a PreferenceStore. Setup requires
 * a BaseActivity with a Realm and a user, or the activity is finished. Turning the switch on first
 * checks camera, audio and storage permissions. If any is missing it requests them and vetoes the
 * change, and onRequestPermissionsResult later sets the switch and URL field from the outcome.
 */
package com.nortalia.android.fragments.settings;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import app.listeners.BaseActivity;
import androidx.core.content.ContextCompat;
import app.data.model.UserProfile;
import app.util2.PreferenceStore;

import com.nortalia.android.R;

import io.realm.Realm;

public class LivestreamPreferenceFragment extends PreferenceFragmentCompat {

	public SwitchPreferenceCompat livestreamSwitch;
	public EditTextPreference streamUrlPreference;
	public String streamUrl;
	public Realm realm;

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		PreferenceStore store = new PreferenceStore(getContext());
		// The data store is set before inflating the XML so every preference reads and writes
		// through PreferenceStore.
		getPreferenceManager().setPreferenceDataStore(store);
		addPreferencesFromResource(R.xml.settings_preferences_livestream);

		Activity activity = getActivity();
		if (!(activity instanceof BaseActivity)) {
			activity.finish();
			return;
		}
		BaseActivity baseActivity = (BaseActivity) activity;
		realm = baseActivity.getRealm();
		UserProfile user = baseActivity.user;
		// Realm and user are only checked here; returning early leaves the preference fields
		// unassigned.
		if (realm == null || user == null) {
			activity.finish();
			return;
		}

		streamUrl = store.getString(getString(R.string.preference_key_livestream_url), null);
		streamUrlPreference = (EditTextPreference) findPreference(getString(R.string.preference_key_livestream_url));
		// With no stored URL both summary and text are set to null.
		streamUrlPreference.setSummary(streamUrl);
		streamUrlPreference.setText(streamUrl);
		streamUrlPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String host = (String) newValue;
				// Returning true lets the new value be saved; the summary is updated by hand
				// because no summary provider is set here.
				preference.setSummary(host);
				return true;
			}
		});

		livestreamSwitch = (SwitchPreferenceCompat) findPreference(getString(R.string.preference_key_livestream));

		boolean checked = store.getBoolean(getString(R.string.preference_key_livestream), false);
		// The URL field is editable only while the stored switch state is on.
		if (!checked) {
			streamUrlPreference.setEnabled(false);
		}

		livestreamSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean checked = (boolean) newValue;
				if (checked) {
					// A check result of 0 is PackageManager.PERMISSION_GRANTED; all three must be
					// granted.
					boolean result = ContextCompat.checkSelfPermission(getContext(), "android.permission.CAMERA") == 0
							&& ContextCompat.checkSelfPermission(getContext(), "android.permission.RECORD_AUDIO") == 0
							&& ContextCompat.checkSelfPermission(getContext(), "android.permission.WRITE_EXTERNAL_STORAGE") == 0;
					if (!result) {
						requestPermissions(new String[]{"android.permission.CAMERA",
								"android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
						// Returning false keeps the switch off; request code 1 routes the answer
						// to onRequestPermissionsResult.
						return false;
					}
					streamUrlPreference.setEnabled(true);
					return true;
				}

				streamUrlPreference.setEnabled(false);
				return true;
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1:
				// An empty result array, as when the request is interrupted, counts as denied, and
				// a single denial turns the switch off. setChecked saves the value without calling
				// the change listener, so no new request starts.
				boolean granted = grantResults.length > 0;
				for (int grantResult : grantResults) {
					if (grantResult != PackageManager.PERMISSION_GRANTED) {
						granted = false;
						break;
					}
				}
				livestreamSwitch.setChecked(granted);
				streamUrlPreference.setEnabled(granted);
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		((androidx.appcompat.app.AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.g_livestream);
	}

}
