/*
 * Builds the main settings screen from XML and attaches click handlers for activity setup, bug
 * reports, release notes and sign-out, while the partners and test entries are hidden. Setup stops
 * early and finishes the host when it is not a BaseActivity or lacks a Realm or user profile, so
 * no handler is attached in that case. Release notes come from a task that yields a Firestore
 * DocumentSnapshot and are shown in a dialog. Sign-out cancels a scheduled job before handing over
 * to AuthHelper. Each resume sets the action bar title.
 */
package com.nortalia.android.fragments.settings;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.nortalia.android.R;
import com.nortalia.android.activities.BugReportActivity;
import com.nortalia.android.activities.FitnessActivitySetupActivity;
import com.nortalia.android.activities.auth.SignInActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import dialogs.ReleaseNotesDialogFragment;

import io.realm.Realm;

import java.util.List;

import app.listeners.BaseActivity;

import app.data.model.UserProfile;

import app.model2.ReleaseNoteItem;
import app.model2.VersionRelease;

import app.util2.AppLogger;
import app.util2.AppUtils;
import app.util2.AuthHelper;
import app.util2.FirestoreDataUtils;

public class SettingsPreferenceFragment extends PreferenceFragmentCompat {
    
    /**
     * Taken from the host BaseActivity during onCreatePreferences. It stays null if the host check
     * fails before it is assigned.
     */
    public Realm realm;
    
    
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.settings_preferences);
        
        Activity activity = getActivity();
        
        // The preferences are already inflated at this point, so a rejected host has the screen
        // built but gets no listeners before it finishes.
        if (!(activity instanceof BaseActivity)) {
            activity.finish();
            return;
        }
        
        BaseActivity baseActivity = (BaseActivity) activity;
        
        realm = baseActivity.getRealm();
        UserProfile userProfile = baseActivity.userProfile;
        
        // A missing Realm or profile finishes the host instead of showing the settings.
        if (realm == null || userProfile == null) {
            activity.finish();
            return;
        }
        
        // Activity Setup
        findPreference(getString(R.string.preference_key_activity_setup)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getContext(), FitnessActivitySetupActivity.class);
                // FLAG_ACTIVITY_NO_ANIMATION suppresses the transition into the setup screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                // Returning true marks the click as handled, so the preference framework takes no
                // further action for it.
                return true;
            }
        });
        
        // Partners
        Preference partnersPreference = findPreference(getString(R.string.preference_key_partners));
        Context appContext = AppUtils.appContext;
        // Hidden unconditionally, so this entry never appears on this screen.
        partnersPreference.setVisible(false);
        
        // Bug Report
        findPreference(getString(R.string.preference_key_bug_report)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getContext(), BugReportActivity.class);
                startActivity(intent);
                return true;
            }
        });
        
        // Release Notes
        findPreference(getString(R.string.preference_key_release_notes)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The listener is bound to the activity, so Play services removes it when that
                // activity stops. The isAdded check below covers the case where the fragment is
                // gone while the activity remains.
                FirebaseFirestore.e().b("apps").o("android").c()
                        .addOnCompleteListener(
                                getActivity(),
                                new OnCompleteListener<DocumentSnapshot>() {
                                    @Override
                                    public void onComplete(Task<DocumentSnapshot> task) {
                                        // Another settings screen may have replaced this one.
                                        if (!isAdded()) return;
                                        if (task.isSuccessful()) {
                                            // The snapshot is parsed into version releases, which
                                            // are then turned into dialog items using the current
                                            // context.
                                            List<VersionRelease> appParams = FirestoreDataUtils.parseVersions(task.getResult());
                                            List<ReleaseNoteItem> items = ReleaseNoteItem.buildItems(getContext(),
                                                                                                     appParams
                                            );
                                            // Show the release notes
                                            ReleaseNotesDialogFragment releaseNotesDialog = new ReleaseNotesDialogFragment();
                                            releaseNotesDialog.items = items;
                                            releaseNotesDialog.listener = null;
                                            releaseNotesDialog.cancelable = true;
                                            // Shown through the child fragment manager, so the
                                            // dialog belongs to this fragment rather than to the
                                            // activity.
                                            releaseNotesDialog.show(
                                                    getChildFragmentManager(),
                                                    "ReleaseNotesDialogFragment"
                                            );
                                        }
                                        else {
                                            // On failure the user sees nothing, and the exception
                                            // is only logged.
                                            AppLogger.logException(task.getException());
                                        }
                                    }
                                }
                        );
                return true;
            }
        });
        
        // Test
        findPreference(getString(R.string.preference_key_test)).setVisible(false);

        findPreference(getString(R.string.preference_key_sign_out)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Cancels the job with id 1 before sign-out starts. A null scheduler service is
                // tolerated, and sign-out still proceeds.
                JobScheduler jobScheduler = (JobScheduler) getContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
                if (jobScheduler != null) jobScheduler.cancel(1);
                // The sign-in screen opens in the completion listener whatever the task outcome.
                // finishAffinity closes every activity in this affinity, so Back cannot return to
                // a signed-in screen.
                // The activity is kept, as the user may leave this screen before sign-out ends.
                final Activity activity = getActivity();
                AuthHelper.signOut(getContext()).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // Back to sign-in, closing the current activity stack
                        Intent intent = new Intent(activity, SignInActivity.class);
                        activity.startActivity(intent);
                        activity.finishAffinity();
                    }
                });
                return true;
            }
        });
        
    }
    
    @Override
    public void onResume() {
        // Runs on every resume, so the title is restored when the user returns from a sub-screen.
        // It assumes an AppCompatActivity host that has a support action bar.
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.g_settings);
    }
    
}
