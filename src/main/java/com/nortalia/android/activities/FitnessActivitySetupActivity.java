/*
 * Hosts the activity setup preferences in one container. onCreate applies the preference theme
 * before the layout is inflated and adds ActivitySetupPreferenceFragment on a fresh start.
 * onPreferenceStartFragment swaps in a nested screen when a preference names one of four known
 * fragment classes. Each nested screen goes on the back stack, so back returns to the screen that
 * opened it.
 */
package com.nortalia.android.activities;


import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import app.listeners.BaseActivity;

import com.nortalia.android.R;
import com.nortalia.android.fragments.settings.ActivitySetupPreferenceFragment;
import com.nortalia.android.fragments.settings.LivestreamPreferenceFragment;
import com.nortalia.android.fragments.settings.LocationSharingPreferenceFragment;
import com.nortalia.android.fragments.settings.TextToSpeechPreferenceFragment;

/**
 * Manage activity setup settings
 */
public class FitnessActivitySetupActivity extends BaseActivity implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {
	public static final String EXTRA_LAST_VALID_LAT = FitnessActivitySetupActivity.class.getName() + ".EXTRA_LAST_VALID_LAT";
	public static final String EXTRA_LAST_VALID_LON = FitnessActivitySetupActivity.class.getName() + ".EXTRA_LAST_VALID_LON";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (isFinishing()) {
			return;
		}

		// Set theme
		setTheme(R.style.PreferenceTheme);

		// Set layout template
		setContentView(R.layout.activity_settings_preference);

		// Set action bar
		setToolbarTitle(R.string.g_activity_setup);

		// On recreation the FragmentManager restores the current preference screen and back stack,
		// so adding the root fragment again would stack a second copy.
		if (savedInstanceState != null) {
			return;
		}

		// Get fragment manager
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.fl_settings_preference, new ActivitySetupPreferenceFragment(), null);
		fragmentTransaction.commit();
	}

	/**
	 * Called when a preference that names a fragment class is clicked; the class name picks the
	 * screen to build, the preference's extras become its arguments and the calling fragment
	 * becomes its target. Returning true even for an unknown name marks the click handled, so
	 * nothing opens in that case.
	 */
	@Override
	public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
		// Instantiate the new Fragment
		final Bundle args = pref.getExtras();
		Fragment fragment = null;

		if (pref.getFragment().equals(ActivitySetupPreferenceFragment.class.getName())) {
			fragment = new ActivitySetupPreferenceFragment();
		} else if (pref.getFragment().equals(LocationSharingPreferenceFragment.class.getName())) {
			fragment = new LocationSharingPreferenceFragment();
		} else if (pref.getFragment().equals(LivestreamPreferenceFragment.class.getName())) {
			fragment = new LivestreamPreferenceFragment();
		} else if (pref.getFragment().equals(TextToSpeechPreferenceFragment.class.getName())) {
			fragment = new TextToSpeechPreferenceFragment();
		}

		// Add fragment
		if (fragment != null) {
			fragment.setArguments(args);
			fragment.setTargetFragment(caller, 0);

			// Replace the existing Fragment with the new Fragment
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.fl_settings_preference, fragment, null);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		}

		return true;
	}
}
