/*
 * Builds the account settings screen from XML and wires four entries: password change,
 * subscriptions, linked sign-in providers, and deactivation or deletion. It takes the Realm and
 * user profile from its host, which must be a BaseActivity with both set; otherwise the host is
 * closed. Preference values go through a PreferenceStore, and onResume sets the action bar title.
 */
package com.nortalia.android.fragments.settings;

import account.ViewFinder;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.nortalia.android.R;
import com.nortalia.android.activities.ChangePasswordActivity;
import com.nortalia.android.activities.LinkAuthProvidersActivity;
import com.nortalia.android.activities.SubscribeActivity;

import io.realm.Realm;

import app.data.model.UserProfile;

import app.util2.PreferenceStore;

import app.listeners.BaseActivity;

public class AccountPreferenceFragment extends PreferenceFragmentCompat {

    public static final int DEFAULT_REQUEST_CODE = 0;

    /**
     * Both fields are copied from the host in onCreatePreferences. userData is read again at click
     * time by the subscriptions entry and by DeleteAccountClickListener.
     */
    public Realm realm;
    public UserProfile userData;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.settings_preferences_account);

        Activity activity = getActivity();
        if(activity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity)activity;
            realm = baseActivity.getRealm();
            userData = baseActivity.userData;

            // Without a Realm or a profile the screen cannot work, so the host is finished before
            // any listener is attached.
            if(realm == null || userData == null) {
                activity.finish();
                return;
            }

            PreferenceStore appSettings = new PreferenceStore(getContext());
            // Installing the store makes preferences on this screen read and write through
            // PreferenceStore instead of the default shared preferences.
            getPreferenceManager().setPreferenceDataStore(appSettings);

            findPreference(getString(R.string.preference_key_change_password)).setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            Intent intent = new Intent(getContext(), ChangePasswordActivity.class);
                            startActivity(intent);
                            return true;
                        }
                    });

            findPreference(getString(R.string.preference_key_subscriptions)).setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            Intent subscriptionIntent = null;
                            // A user with an active subscription, as ViewFinder reports it, is
                            // sent to an external subscriptions page through ACTION_VIEW. Anyone
                            // else gets SubscribeActivity.
                            if(ViewFinder.hasActiveSubscription(userData)) {
                                subscriptionIntent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/account/subscriptions?sku=com.nortalia.android.subscription.monthly&package=com.nortalia.android.dev"));
                            }else {
                                subscriptionIntent = new Intent(getContext(), SubscribeActivity.class);
                            }
                            startActivity(subscriptionIntent);
                            return true;
                        }
                    });

            findPreference(getString(R.string.preference_key_authentification_providers)).setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            Intent intent = new Intent(getContext(), LinkAuthProvidersActivity.class);
                            startActivity(intent);
                            return true;
                        }
                    });

            // This listener keeps a reference to the fragment, so at click time it can read
            // userData and the fragment manager.
            findPreference(getString(R.string.preference_key_deactivation_and_deletion)).setOnPreferenceClickListener(
                    new DeleteAccountClickListener(this));

        }else{
            // Any host that is not a BaseActivity is closed.
            activity.finish();
        }
    }

    @Override
    public void onResume() {
        // The title is set on every resume, which assumes the host is an AppCompatActivity with a
        // support action bar.
        super.onResume();
        ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.preference_title_account);
    }


}
