/*
 * Runs when photo deletion is confirmed. It marks the matching photo in the stored record as
 * deleted and unsynced, schedules a sync, removes the thumbnail and deletes the local image file.
 */
package com.nortalia.android.activities;

import android.content.DialogInterface;
import android.view.View;

import io.realm.RealmQuery;

import java.io.File;

import app.data.model.RunActivity;
import app.util2.SyncJobScheduler;

public class PhotoDeleteConfirmListener implements DialogInterface.OnClickListener {

    private final PhotoRemoveClickListener removeListener;
    private final View view;

    public PhotoDeleteConfirmListener(PhotoRemoveClickListener removeListener, View view) {

        this.removeListener = removeListener;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        // For a record not stored yet (activityLog null) nothing happens, not even removal of the
        // thumbnail.
        if (removeListener.activity.activityLog != null) {

            RunActivity photoActivity = (RunActivity) view.getTag();

            // The photo is found by uuid in the stored record's photos. A photo added in this
            // session exists only on editedActivity, so no mark is set, but the view and file are
            // still removed.
            RealmQuery<RunActivity> query = removeListener.activity.activityLog.getPhotos().q();
            query.f("uuid", photoActivity.getUuid());
            RunActivity deleteActivity = query.h();
            if (deleteActivity != null) {

                removeListener.activity.realm.a();

                // Marks for deletion.

                deleteActivity.setDeleted(true);
                deleteActivity.setSynced(false);

                removeListener.activity.realm.i();

                SyncJobScheduler.scheduleSync(removeListener.activity, 0, false, false);
            }

            removeListener.activity.photoListLayout.removeView(removeListener.layout);

            // The strip is hidden once its last thumbnail goes.
            if (removeListener.activity.photoListLayout.getChildCount() == 0) {

                removeListener.activity.photoListLayout.setVisibility(View.GONE);
            }

            if (photoActivity.getLocalPath() != null) {

                File photoCacheFile = new File(photoActivity.getLocalPath());

                if (photoCacheFile.exists()) {

                    photoCacheFile.delete();
                }
            }
        }
    }
}
