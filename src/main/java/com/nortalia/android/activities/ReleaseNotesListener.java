/*
 * Receives the release notes document and shows a dialog only if the answer comes back within 5
 * seconds of the request. Versions are parsed from the snapshot, and the dialog appears only when
 * the first version has a non-empty change list. Failed reads are logged and nothing is shown.
 */
package com.nortalia.android.activities;

import android.os.SystemClock;

import dialogs.ReleaseNotesDialogFragment;
import com.google.firebase.firestore.DocumentSnapshot;
import app.model2.ReleaseNoteItem;
import app.model2.VersionRelease;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import app.util2.AppLogger;
import app.util2.FirestoreDataUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shares releaseNotesRequestTime with the activity, which records the request time on the
 * elapsedRealtime clock.
 */
public class ReleaseNotesListener implements OnCompleteListener<DocumentSnapshot> {

    public final MainActivity activity;

    public ReleaseNotesListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Task<DocumentSnapshot> task) {
        if (task.isSuccessful()) {
            // e.g. request at 120000 ms and answer at 124500 ms gives 4500, so the dialog is
            // shown; an answer at 125001 ms is dropped silently.
            if (SystemClock.elapsedRealtime() - activity.releaseNotesRequestTime <= 5000) {
                ArrayList<VersionRelease> versionReleases = (ArrayList<VersionRelease>) FirestoreDataUtils.parseVersions(task.getResult());

                // Only the first version is checked; an empty list or a first version with no
                // changes shows nothing.
                if (!versionReleases.isEmpty() && versionReleases.get(0).changes != null && !versionReleases.get(0).changes.isEmpty()) {
                    List<ReleaseNoteItem> data = ReleaseNoteItem.buildItems(activity, versionReleases);
                    // The anonymous listener overrides nothing, so only the interface's defaults
                    // apply.
                    ReleaseNotesDialogFragment.Listener listener = new ReleaseNotesDialogFragment.Listener() {
                    };
                    ReleaseNotesDialogFragment dialogFragment = new ReleaseNotesDialogFragment();
                    dialogFragment.items = data;
                    dialogFragment.listener = listener;
                    dialogFragment.showHeader = false;
                    // The tag names the fragment in the support fragment manager.
                    dialogFragment.show(activity.getSupportFragmentManager(), "ReleaseNotesDialogFragment");
                }
            }
        } else {
            // Only failures are logged; late successful answers are not.
            AppLogger.logException(task.getException());
        }
    }

}
