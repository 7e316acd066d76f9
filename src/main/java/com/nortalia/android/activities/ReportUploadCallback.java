/*
 * Runs once every attachment upload has finished. For each upload that succeeded it starts a
 * download-URL lookup, and when there is at least one lookup it waits for all of them with
 * AttachmentUploadCallback. When no upload succeeded, or the combined task itself failed, it logs
 * the errors, hides the progress bar and submits the report with no attachments.
 */
package com.nortalia.android.activities;

import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import app.util2.AppLogger;

public class ReportUploadCallback implements OnCompleteListener<List<Task<?>>> {
    public final SendClickListener listener;
    public final String issue_id;
    
    public ReportUploadCallback(SendClickListener listener, String issue_id) {
        this.listener = listener;
        this.issue_id = issue_id;
    }

    @Override
    public void onComplete(Task<List<Task<?>>> task) {
        // whenAllComplete succeeds even when some inner tasks fail, so each upload's own result is
        // checked in the loop below.
        if (task.isSuccessful() && task.getResult() != null) {
            final List<Task<?>> download_url_task_list = new ArrayList();
            for (final Task m_task : task.getResult()) {
                // The cast relies on SendClickListener building the task list from putFile results
                // only.
                final UploadTask upload_task = (UploadTask) m_task;
                if (upload_task.isSuccessful()) {
                    final StorageReference uploaded_image_ref = ((UploadTask.TaskSnapshot) upload_task.getResult()).getStorage();
                    Objects.requireNonNull(uploaded_image_ref);

                    /* Resolve the download URL of the uploaded image. */
                    final Task<android.net.Uri> url_task = uploaded_image_ref.getDownloadUrl();

                    download_url_task_list.add(url_task);

                }
            }

            // For example, three uploads with two successes start two lookups. With no successes
            // the else branch runs and logs the exception of every upload task.
            if (!download_url_task_list.isEmpty())
                Tasks.whenAllComplete(download_url_task_list).addOnCompleteListener(new AttachmentUploadCallback(this));
            else {
                for (final Task m_task : task.getResult())
                    AppLogger.logException(m_task.getException());

                this.listener.outer.binding.pbSendBugReport.setVisibility(View.INVISIBLE);

                BugReportActivity.submitReport(this.listener.outer, this.issue_id, null);
            }
        }
        else {
            AppLogger.logException(task.getException());

            this.listener.outer.binding.pbSendBugReport.setVisibility(View.INVISIBLE);

            BugReportActivity.submitReport(this.listener.outer, this.issue_id, null);
        }
    }
}
