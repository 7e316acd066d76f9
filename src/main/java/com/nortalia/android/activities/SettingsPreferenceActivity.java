/*
 * Hosts the settings screens: a root settings fragment is shown on a fresh start, and tapping a
 * preference that names a sub-screen fragment swaps that fragment into the same container.
 * Navigation goes through onPreferenceStartFragment, which maps the preference's class name to a
 * new fragment instance and pushes it on the back stack, so Back returns to the previous screen.
 */
package com.nortalia.android.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.preference.Preference;

import app.listeners.BaseActivity;

import com.nortalia.android.R;
import com.nortalia.android.fragments.settings.AccountPreferenceFragment;
import com.nortalia.android.fragments.settings.ActivitySetupPreferenceFragment;
import com.nortalia.android.fragments.settings.AppearancePreferenceFragment;
import com.nortalia.android.fragments.settings.DoNotShowAgainPreferenceFragment;
import com.nortalia.android.fragments.settings.ImportPreferenceFragment;
import com.nortalia.android.fragments.settings.LegalAndPoliciesPreferenceFragment;
import com.nortalia.android.fragments.settings.LivestreamPreferenceFragment;
import com.nortalia.android.fragments.settings.LocationSharingPreferenceFragment;
import com.nortalia.android.fragments.settings.NotificationsPreferenceFragment;
import com.nortalia.android.fragments.settings.PersonalInformationPreferenceFragment;
import com.nortalia.android.fragments.settings.PreferencesPreferenceFragment;
import com.nortalia.android.fragments.settings.PrivacyPreferenceFragment;
import com.nortalia.android.fragments.settings.SettingsPreferenceFragment;
import com.nortalia.android.fragments.settings.SubscriptionsPreferenceFragment;
import com.nortalia.android.fragments.settings.TextToSpeechPreferenceFragment;
import com.nortalia.android.fragments.settings.UnitsPreferenceFragment;

public class SettingsPreferenceActivity extends BaseActivity implements androidx.preference.PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Skips setup when BaseActivity has already finished the activity.
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_settings_preference);

        setToolbarTitle(R.string.g_settings);

        // A recreated activity keeps the fragments and back stack the system restored.
        if (savedInstanceState != null) {
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        // On a fresh start the pop is queued and drops any top back-stack entry before the root
        // fragment replaces the container contents.
        fm.popBackStack();

        FragmentManager childFm = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction transaction = childFm.beginTransaction();
        // The root fragment is added on a fresh start only.
        transaction.replace(R.id.fl_settings_preference, new SettingsPreferenceFragment(), null);
        transaction.commit();
    }

    @Override
    public boolean onPreferenceStartFragment(androidx.preference.PreferenceFragmentCompat caller, Preference pref) {
        Fragment fragment = null;
        // The preference's extras become the new fragment's arguments, so one fragment class can
        // serve several entries.
        Bundle args = pref.getExtras();

        // pref.getFragment() must be non-null and hold a fully qualified class name. Moving or renaming a
        // fragment class requires updating the preference that names it, or the tap does nothing.
        if (pref.getFragment().equals(AccountPreferenceFragment.class.getName())) {
            fragment = new AccountPreferenceFragment();
        } else if (pref.getFragment().equals(PreferencesPreferenceFragment.class.getName())) {
            fragment = new PreferencesPreferenceFragment();
        } else if (pref.getFragment().equals(NotificationsPreferenceFragment.class.getName())) {
            fragment = new NotificationsPreferenceFragment();
        } else if (pref.getFragment().equals(PrivacyPreferenceFragment.class.getName())) {
            fragment = new PrivacyPreferenceFragment();
        } else if (pref.getFragment().equals(LegalAndPoliciesPreferenceFragment.class.getName())) {
            fragment = new LegalAndPoliciesPreferenceFragment();
        } else if (pref.getFragment().equals(UnitsPreferenceFragment.class.getName())) {
            fragment = new UnitsPreferenceFragment();
        } else if (pref.getFragment().equals(TextToSpeechPreferenceFragment.class.getName())) {
            fragment = new TextToSpeechPreferenceFragment();
        } else if (pref.getFragment().equals(LocationSharingPreferenceFragment.class.getName())) {
            fragment = new LocationSharingPreferenceFragment();
        } else if (pref.getFragment().equals(LivestreamPreferenceFragment.class.getName())) {
            fragment = new LivestreamPreferenceFragment();
        } else if (pref.getFragment().equals(AppearancePreferenceFragment.class.getName())) {
            fragment = new AppearancePreferenceFragment();
        } else if (pref.getFragment().equals(ImportPreferenceFragment.class.getName())) {
            fragment = new ImportPreferenceFragment();
        } else if (pref.getFragment().equals(DoNotShowAgainPreferenceFragment.class.getName())) {
            fragment = new DoNotShowAgainPreferenceFragment();
        } else if (pref.getFragment().equals(PersonalInformationPreferenceFragment.class.getName())) {
            fragment = new PersonalInformationPreferenceFragment();
        } else if (pref.getFragment().equals(SubscriptionsPreferenceFragment.class.getName())) {
            fragment = new SubscriptionsPreferenceFragment();
        } else if (pref.getFragment().equals(ActivitySetupPreferenceFragment.class.getName())) {
            fragment = new ActivitySetupPreferenceFragment();
        }

        // An unknown class name leaves fragment null, and nothing happens, yet the method still
        // returns true.
        if (fragment != null) {
            fragment.setArguments(args);
            final FragmentManager fm = getSupportFragmentManager();
            androidx.fragment.app.FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.fl_settings_preference, fragment, null);
            // Adding to the back stack makes Back restore the calling screen instead of closing
            // the activity.
            transaction.addToBackStack(null);
            transaction.commit();

            // Registered on each navigation with the activity as lifecycle owner; a new
            // registration for the same key replaces the previous one.
            getSupportFragmentManager().setFragmentResultListener("requestKey", this, new FragmentResultListener() {
                @Override
                public void onFragmentResult(String requestKey, Bundle result) {
                    // results are not used
                }
            });
        }

        // Returning true tells the preference library the navigation was handled, so it does not
        // create the fragment itself.
        return true;
    }
}
