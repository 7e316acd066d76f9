/*
 * Starts the shoes list screen for a result on preference click, under request code 9, and
 * consumes the click.
 */
package app.settings.listeners;

import android.content.Intent;

import androidx.preference.Preference;

import com.nortalia.android.activities.ShoesListActivity;
import com.nortalia.android.fragments.settings.ActivitySetupPreferenceFragment;

public class OpenShoesListListener implements Preference.OnPreferenceClickListener {
    public final ActivitySetupPreferenceFragment settingsFragment;

    public OpenShoesListListener(ActivitySetupPreferenceFragment fragment) {
        this.settingsFragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        final Intent intent = new Intent(settingsFragment.getContext(), ShoesListActivity.class);
        // The fragment's result handler receives this screen's reply under code 9.
        settingsFragment.startActivityForResult(intent, 9);
        return true;
    }
}
