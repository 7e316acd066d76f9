/*
 * Second and last step of deleting a photo. Once the merge write to the activity document
 * succeeds, it adds 1 to the SyncTask's writeCount and marks the local activity as synced, deleted
 * and without a cloud path. It then moves the shared pending iterator on to the next photo.
 */
package app.sync;

import android.util.Log;

import io.realm.Realm;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.util2.AppLogger;
import app.util2.AppUtils;

public class DeleteActivityCallback implements OnCompleteListener<Void> {

    public DeleteActivityCallback(DeleteImageCallback callback, final long docCount) {
        this.deleteImageCallback = callback;
    }

    public final DeleteImageCallback deleteImageCallback;

    @Override
    public void onComplete(Task<Void> task) {
        // A failed write only logs, so the remaining items in pending are not processed by this
        // chain.
        if (!task.isSuccessful()) {
            String errorMessage =
                    "Delete image failed during, activity document update: " + task.getException().toString();
            AppLogger.log(Log.ERROR, SyncTask.TAG, errorMessage, true, false);
            return;
        }

        deleteImageCallback.syncTask.writeCount += 1;

        Realm realm = AppUtils.getCurrentUserRealm();
        try {
            realm.a();
            deleteImageCallback.activity.setSynced(true);
            deleteImageCallback.activity.setCloudPath(null);
            deleteImageCallback.activity.setDeleted(true);
            realm.w0(deleteImageCallback.activity);
            realm.i();
            // Calling next() here advances the same iterator that every callback in the chain
            // holds.
            if (deleteImageCallback.pending.hasNext())
                deleteImageCallback.syncTask.uploadNextPhoto(
                        deleteImageCallback.pending,
                        deleteImageCallback.pending.next());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realm.close();
        }
    }
}
