/*
 * Restarts the app from the appearance settings dialog by finishing the current task's activities
 * and then starting the package's launch intent again.
 */
package app.settings.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import com.nortalia.android.fragments.settings.AppearancePreferenceFragment;

public class RestartAppDialogListener implements DialogInterface.OnClickListener {
    public final AppearancePreferenceFragment settingsFragment;

    public RestartAppDialogListener(AppearancePreferenceFragment fragment) {
        this.settingsFragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int button) {
        // finishAffinity finishes this activity and those below it with the same affinity in the
        // task.
        settingsFragment.getActivity().finishAffinity();
        Intent mStartActivity = settingsFragment.getActivity().getBaseContext().getPackageManager().getLaunchIntentForPackage(settingsFragment.getActivity().getBaseContext().getPackageName());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // NEW_TASK combined with CLEAR_TOP starts the launcher activity in a task of its own.
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        settingsFragment.startActivity(mStartActivity);
    }
}
