/*
 * Shows the subscriptions settings from XML, but only for a BaseActivity host that has both a
 * Realm and a user profile; otherwise it finishes the host. When those checks pass, the
 * preferences persist through a PreferenceStore instead of the default shared preferences. Each
 * resume sets the action bar title.
 */
package com.nortalia.android.fragments.settings;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;

import com.nortalia.android.R;

import io.realm.Realm;

import app.listeners.BaseActivity;

import app.data.model.UserProfile;

import app.util2.PreferenceStore;

public class SubscriptionsPreferenceFragment extends PreferenceFragmentCompat {
    
    /**
     * Set from the host. It stays null when the host is not a BaseActivity.
     */
    public Realm realm;
    
    
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.settings_preferences_subscriptions);
        
        Activity activity = getActivity();
        
        if (!(activity instanceof BaseActivity)) {
            activity.finish();
            return;
        }
        
        BaseActivity baseActivity = (BaseActivity) activity;
        
        realm = baseActivity.getRealm();
        UserProfile userProfile = baseActivity.userProfile;
        
        if (realm == null || userProfile == null) {
            activity.finish();
            return;
        }
        
        // This assignment happens only after the host checks pass. An early return leaves the data store
        // untouched.
        getPreferenceManager().setPreferenceDataStore(new PreferenceStore(getContext()));
        
    }
    
    @Override
    public void onResume() {
        // Assumes the host is an AppCompatActivity that has a support action bar.
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.preference_title_subscriptions);
    }
    
}
