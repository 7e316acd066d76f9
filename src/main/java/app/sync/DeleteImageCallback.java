/*
 * First step of deleting a photo, run when the storage delete finishes: it writes the picture's
 * deleted state into the activity's Firestore document and hands off to DeleteActivityCallback.
 * That callback reads these three fields through deleteImageCallback, so the same SyncTask,
 * activity and pending iterator carry through the chain.
 */
package app.sync;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.data.model.RunActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.util2.AppLogger;
import app.util2.FirestoreDataUtils;

import com.google.firebase.firestore.SetOptions;

public class DeleteImageCallback implements OnCompleteListener<Void> {

    public DeleteImageCallback(SyncTask syncTask, RunActivity activity, Iterator<RunActivity> pending) {
        this.syncTask = syncTask;
        this.activity = activity;
        this.pending = pending;
    }

    public final SyncTask syncTask;
    public final RunActivity activity;
    public final Iterator<RunActivity> pending;

    @Override
    public void onComplete(Task<Void> task) {
        if (!task.isSuccessful()) {
            String errorMessage = "Delete image failed during, storage delete: " + task.getException().toString();
            AppLogger.log(Log.ERROR, SyncTask.TAG, errorMessage, true, false);
            return;
        }
        // The nested maps form {picturesMap: {<pictureUUID>: {cloudPath: null, isDeleted: ...}}}.
        // With SetOptions.merge(), only that picture's entry changes, and other pictures and
        // fields in the document stay.
        Map<String, Object> imageData = new HashMap<>();
        imageData.put("cloudPath", null);
        FirestoreDataUtils.putNullableBoolean(imageData, "isDeleted", true, false);
        Map<String, Object> imageMap = new HashMap<>();
        imageMap.put(activity.getPictureUUID(), imageData);
        Map<String, Object> activityData = new HashMap<>();
        activityData.put("picturesMap", imageMap);
        syncTask.userDocument.collection("activities").document(activity.getActivityUUID()).set(activityData, SetOptions.merge())

                .addOnCompleteListener(syncTask.executor, new DeleteActivityCallback(this, 1L));
    }
}
