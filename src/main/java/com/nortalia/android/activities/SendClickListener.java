/*
 * Validates the report text, then, if the device is online, logs an analytics event, locks the
 * form, shows progress and sends the report. With attachments, it uploads each picked image to
 * Firebase Storage under users/{uid}/private/issues/{issue_id} and hands the combined result to
 * ReportUploadCallback. Without attachments, it calls submitReport at once. The same random
 * issue_id names both the storage folder and the Firestore document.
 */
package com.nortalia.android.activities;

import android.net.Uri;
import android.text.Editable;
import android.view.View;

import com.nortalia.android.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import app.util2.AppUtils;

public class SendClickListener implements View.OnClickListener {
    public final BugReportActivity outer;

    public SendClickListener(BugReportActivity outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View btn) {
        boolean is_valid = true;

        final Editable issue_text = this.outer.binding.tietBugReport.getText();
        // A null Editable skips validation and leaves is_valid true, so sending goes ahead.
        if (issue_text != null) {
            if (issue_text.toString().isEmpty()) {
                this.outer.binding.tilBugReport.setError(this.outer.getString(R.string.validation_cant_be_empty));
                is_valid = false;
            }
            else if (issue_text.toString().length() > this.outer.binding.tilBugReport.getCounterMaxLength()) {
                this.outer.binding.tilBugReport.setError(this.outer.getString(R.string.validation_text_is_too_long));
                is_valid = false;
            }

            // The error is cleared only when both checks pass, so an earlier message goes away
            // once the text is fixed.
            if (is_valid)
                this.outer.binding.tilBugReport.setError(null);
        }

        if (is_valid) {
            if (AppUtils.isNetworkConnected(this.outer)) {
                final FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this.outer);
                analytics.a("send_bug_report", null);

                // The controls are disabled so that a second send or new attachments can't start
                // while this send is in flight.
                this.outer.binding.mbtnSend.setEnabled(false);
                this.outer.binding.mbtnAddAttachment.setEnabled(false);
                this.outer.binding.llAttachment.setEnabled(false);

                this.outer.binding.pbSendBugReport.setVisibility(View.VISIBLE);

                /* Generate random ID for issue. */
                final String issue_id = UUID.randomUUID().toString();

                /* Upload attachments first so the issue can reference their download URLs. */
                if (!this.outer.attachmentUris.isEmpty()) {
                    final StorageReference issue_images_bucket = FirebaseStorage.getInstance()
.getReference().child("users").child(this.outer.account.getUid()).child("private").child("issues").child(issue_id);

                    /* Wait for every image to finish uploading. */
                    final List<Task<?>> task_list = new ArrayList();
                    for (final Uri uri : this.outer.attachmentUris)
                        task_list.add(issue_images_bucket.child(UUID.randomUUID().toString()).putFile(uri));

                    // Registering the listener with the activity ties it to the activity's
                    // lifecycle.
                    Tasks.whenAllComplete(task_list).addOnCompleteListener(this.outer, new ReportUploadCallback(this, issue_id));
                }
                else BugReportActivity.submitReport(this.outer, issue_id, null);
            }
            else {
                // When offline, nothing is disabled or uploaded, so the user can try again after
                // the toast.
                android.widget.Toast.makeText(this.outer, this.outer.getString(R.string.g_msg_network_error), android.widget.Toast.LENGTH_LONG).show();
            }
        }
    }
}
