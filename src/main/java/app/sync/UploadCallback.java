/*
 * First step after the photo bytes reach Cloud Storage: a successful upload leads to a request for
 * the file's download URL, whose result PictureUrlCallback handles on syncTask.executor. The four
 * fields are the state the later callbacks read through uploadCallback, including the pending
 * iterator that decides which photo goes next.
 */
package app.sync;

import android.net.Uri;
import android.util.Log;

import java.util.Iterator;

import app.data.model.RunActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import app.util2.AppLogger;

import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

public class UploadCallback implements OnCompleteListener<UploadTask.TaskSnapshot> {
    public final SyncTask syncTask;
    public final RunActivity activity;
    public final StorageReference storageRef;
    public final Iterator<RunActivity> pending;

    public UploadCallback(SyncTask syncTask, RunActivity activity, StorageReference storageRef, Iterator<RunActivity> pending) {
        this.syncTask = syncTask;
        this.activity = activity;
        this.storageRef = storageRef;
        this.pending = pending;
    }

    @Override
    public void onComplete(Task<UploadTask.TaskSnapshot> task) {
        // A failed upload logs and returns, so no URL is requested and the remaining pending
        // photos are not started.
        if (!task.isSuccessful()) {
            String errorMessage =
                    "Upload failed during uploadTask: " + task.getException().toString();
            AppLogger.log(Log.ERROR, SyncTask.TAG, errorMessage, true, false);
            return;
        }
        activity.getPictureUUID();

        Task<Uri> getDownloadUrlTask = storageRef.getDownloadUrl();

        OnCompleteListener<Uri> callback = new PictureUrlCallback(this);
        getDownloadUrlTask.addOnCompleteListener(syncTask.executor, callback);
    }
}
