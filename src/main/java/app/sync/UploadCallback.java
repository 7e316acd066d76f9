package app.sync;

import android.net.Uri;
import android.util.Log;

import java.util.Iterator;

import app.data.model.RunActivity;

import pc.OnCompleteListener;
import pc.Task;
import pc.TaskCompletionSource;

import app.util2.AppLogger;

import vg.GetDownloadUrlTask;
import vg.StorageReference;
import vg.StorageTaskScheduler;
import vg.UploadTask;

/**
 * Runs after the file upload. On success it requests the download URL and continues in
 * PictureUrlCallback.
 */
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
    public void a(Task<UploadTask.TaskSnapshot> task) {
        // A failed upload is logged and ends the chain; later pending photos are not started.
        if (!task.u()) {
            String errorMessage =
                    "Upload failed during uploadTask: " + task.p().toString();
            AppLogger.log(Log.ERROR, SyncTask.TAG, errorMessage, true, false);
            return;
        }
        activity.getPictureUUID();

        TaskCompletionSource<Uri> taskSource = new TaskCompletionSource<>();
        StorageTaskScheduler.c.execute(new GetDownloadUrlTask(storageRef, taskSource));
        Task<Uri> getDownloadUrlTask = taskSource.a;
        OnCompleteListener<Uri> callback = new PictureUrlCallback(this);
        // The listener runs on syncTask.executor, so the Firestore step follows there.
        getDownloadUrlTask.d(syncTask.executor, callback);
    }
}
