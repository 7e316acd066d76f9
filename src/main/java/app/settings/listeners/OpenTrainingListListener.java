/*
 * Starts the training list for a result when the preference is tapped, and returns true so the
 * click counts as handled.
 */
package app.settings.listeners;

import android.content.Intent;

import androidx.preference.Preference;

import com.nortalia.android.activities.TrainingListActivity;
import com.nortalia.android.fragments.settings.ActivitySetupPreferenceFragment;

public class OpenTrainingListListener implements Preference.OnPreferenceClickListener {
    public final ActivitySetupPreferenceFragment settingsFragment;

    public OpenTrainingListListener(ActivitySetupPreferenceFragment fragment) {
        this.settingsFragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(settingsFragment.getContext(), TrainingListActivity.class);
        // Request code 2 lets the fragment's result callback recognise this screen's reply.
        settingsFragment.startActivityForResult(intent, 2);
        return true;
    }
}
