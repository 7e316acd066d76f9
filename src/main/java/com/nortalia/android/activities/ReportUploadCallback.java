package com.nortalia.android.activities;

import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import storage.CloudStorageRef;
import storage.CloudStorageTask;
import storage.CloudUploadTask;
import storage.DownloadUrlRequest;
import storage.StorageScheduler;
import tasks.OnCompleteListener;
import tasks.Task;
import tasks.TaskAwaiter;
import tasks.TaskCompletionSource;
import app.util2.AppLogger;

/**
 * Runs after all uploads finish and requests a download URL for each upload that succeeded.
 */
public class ReportUploadCallback implements OnCompleteListener<List<Task<?>>> {
    public final SendClickListener listener;
    public final String issue_id;
    
    public ReportUploadCallback(SendClickListener listener, String issue_id) {
        this.listener = listener;
        this.issue_id = issue_id;
    }

    @Override
    public void onComplete(Task<List<Task<?>>> task) {
        if (task.isSuccessful() && task.getResult() != null) {
            final List<Task<?>> download_url_task_list = new ArrayList();
            for (final Task m_task : task.getResult()) {
                // Every task in the result must be an upload task created by SendClickListener, or
                // this cast throws.
                final CloudStorageTask upload_task = (CloudUploadTask) m_task;
                // Failed uploads are skipped, so the report carries URLs only for images that were
                // stored.
                if (upload_task.isSuccessful()) {
                    final CloudStorageRef uploaded_image_ref = ((CloudUploadTask.Snapshot) upload_task.getResult()).uploadTask.getStorageRef();
                    Objects.requireNonNull(uploaded_image_ref);

                    /* Resolve the download URL of the uploaded image. */
                    final TaskCompletionSource url_source = new TaskCompletionSource<>();
                    final StorageScheduler scheduler = StorageScheduler.instance;
                    final StorageScheduler scheduler_again = StorageScheduler.instance;
                    final DownloadUrlRequest url_request = new DownloadUrlRequest(uploaded_image_ref, url_source);
                    StorageScheduler.executor.execute(url_request);

                    download_url_task_list.add(url_source.task);
                }
            }

            // If no upload succeeded, the report is still submitted, without attachments.
            if (!download_url_task_list.isEmpty())
                TaskAwaiter.whenAllComplete(download_url_task_list).addOnCompleteListener(new AttachmentUploadCallback(this));
            else {
                AppLogger.logException(task.getException());

                this.listener.outer.binding.pbSendBugReport.setVisibility(View.INVISIBLE);

                BugReportActivity.submitReport(this.listener.outer, this.issue_id, null);
            }
        }
        else {
            // If the combined task failed, the report is still submitted, without attachments.
            AppLogger.logException(task.getException());

            this.listener.outer.binding.pbSendBugReport.setVisibility(View.INVISIBLE);

            BugReportActivity.submitReport(this.listener.outer, this.issue_id, null);
        }
    }
}
