/*
 * Handles the combined result of the download-URL lookups. It hides the send progress bar and then
 * submits the report, passing the string form of each URL that resolved, or null when the combined
 * task itself failed.
 */
package com.nortalia.android.activities;

import android.net.Uri;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import app.util2.AppLogger;

public class AttachmentUploadCallback implements OnCompleteListener<List<Task<?>>> {
    /**
     * The BugReportActivity is reached through this callback's listener, and its issue_id names
     * the document that gets written.
     */
    public final ReportUploadCallback issue_post_callback;

    public AttachmentUploadCallback(ReportUploadCallback callback) {
        this.issue_post_callback = callback;
    }

    @Override
    public void onComplete(Task<List<Task<?>>> task) {
        this.issue_post_callback.listener.outer.binding.pbSendBugReport.setVisibility(View.INVISIBLE);

        if (task.isSuccessful() && task.getResult() != null) {
            /* Use whatever URLs are available. */
            final List<Object> uploaded_image_result_list = new ArrayList();
            // Each inner task is checked on its own, and failed or null-result lookups are
            // dropped. For example, three lookups with one failure submit a list of two strings.
            // If every lookup failed, the list is empty, and submitReport then writes no
            // attachment field.
            for (final Task m_task : task.getResult()) {
                if (m_task.isSuccessful() && m_task.getResult() != null)
                    uploaded_image_result_list.add(((Uri)m_task.getResult()).toString());
            }

            BugReportActivity.submitReport(this.issue_post_callback.listener.outer, this.issue_post_callback.issue_id, uploaded_image_result_list);
        }
        else {
            AppLogger.logException(task.getException());

            this.issue_post_callback.listener.outer.binding.pbSendBugReport.setVisibility(View.INVISIBLE);

            BugReportActivity.submitReport(this.issue_post_callback.listener.outer, this.issue_post_callback.issue_id, null);
        }
    }
}
