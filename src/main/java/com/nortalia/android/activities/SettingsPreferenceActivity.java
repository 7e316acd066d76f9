package com.nortalia.android.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.f0_2;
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

/**
 * Hosts the settings screens in fl_settings_preference, starting with SettingsPreferenceFragment.
 * A tapped preference entry swaps in the matching fragment.
 */
public class SettingsPreferenceActivity extends BaseActivity implements androidx.preference.b_2.e_2 {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The base class may already be finishing, so no content or fragments are set up.
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_settings_preference);

        setToolbarTitle(R.string.g_settings);

        FragmentManager fm = getSupportFragmentManager();
        fm.A(fm.new n_2(null, -1, 0), false);

        FragmentManager childFm = getSupportFragmentManager();
        androidx.fragment.app.b_2 transaction = new androidx.fragment.app.b_2(childFm);
        // The root fragment is added on every onCreate call.
        transaction.g(R.id.fl_settings_preference, new SettingsPreferenceFragment(), null);
        transaction.d();
    }

    @Override
    public boolean e(androidx.preference.b_2 caller, Preference pref) {
        Fragment fragment = null;
        Bundle args = pref.g();

        // pref.N must be non-null and hold a fully qualified class name. Moving or renaming a
        // fragment class requires updating the preference that names it, or the tap does nothing.
        if (pref.N.equals(AccountPreferenceFragment.class.getName())) {
            fragment = new AccountPreferenceFragment();
        } else if (pref.N.equals(PreferencesPreferenceFragment.class.getName())) {
            fragment = new PreferencesPreferenceFragment();
        } else if (pref.N.equals(NotificationsPreferenceFragment.class.getName())) {
            fragment = new NotificationsPreferenceFragment();
        } else if (pref.N.equals(PrivacyPreferenceFragment.class.getName())) {
            fragment = new PrivacyPreferenceFragment();
        } else if (pref.N.equals(LegalAndPoliciesPreferenceFragment.class.getName())) {
            fragment = new LegalAndPoliciesPreferenceFragment();
        } else if (pref.N.equals(UnitsPreferenceFragment.class.getName())) {
            fragment = new UnitsPreferenceFragment();
        } else if (pref.N.equals(TextToSpeechPreferenceFragment.class.getName())) {
            fragment = new TextToSpeechPreferenceFragment();
        } else if (pref.N.equals(LocationSharingPreferenceFragment.class.getName())) {
            fragment = new LocationSharingPreferenceFragment();
        } else if (pref.N.equals(LivestreamPreferenceFragment.class.getName())) {
            fragment = new LivestreamPreferenceFragment();
        } else if (pref.N.equals(AppearancePreferenceFragment.class.getName())) {
            fragment = new AppearancePreferenceFragment();
        } else if (pref.N.equals(ImportPreferenceFragment.class.getName())) {
            fragment = new ImportPreferenceFragment();
        } else if (pref.N.equals(DoNotShowAgainPreferenceFragment.class.getName())) {
            fragment = new DoNotShowAgainPreferenceFragment();
        } else if (pref.N.equals(PersonalInformationPreferenceFragment.class.getName())) {
            fragment = new PersonalInformationPreferenceFragment();
        } else if (pref.N.equals(SubscriptionsPreferenceFragment.class.getName())) {
            fragment = new SubscriptionsPreferenceFragment();
        } else if (pref.N.equals(ActivitySetupPreferenceFragment.class.getName())) {
            fragment = new ActivitySetupPreferenceFragment();
        }

        if (fragment != null) {
            // The arguments are set before the transaction, so the fragment has them when it is
            // created.
            fragment.setArguments(args);
            final FragmentManager fm = getSupportFragmentManager();
            androidx.fragment.app.b_2 transaction = new androidx.fragment.app.b_2(fm);
            transaction.g(R.id.fl_settings_preference, fragment, null);
            transaction.c(null);
            transaction.d();

            getSupportFragmentManager().g0("requestKey", this, new f0_2() {
                @Override
                public void a(String requestKey, Bundle result) {
                    // results are not used
                }
            });
        }

        // Always reports the preference click as handled.
        return true;
    }
}
