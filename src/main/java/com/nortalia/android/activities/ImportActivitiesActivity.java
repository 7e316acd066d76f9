/*
 * Lets the user pick a zip archive and passes it to ImportActivitiesJobIntentService to import,
 * showing progress as it runs. onCreate reads the import type, closes at once if the type is 0,
 * registers a local receiver for progress broadcasts and loads the instructions. The button opens
 * the document picker with request code 42. onActivityResult queues the work with the type and the
 * URI, then disables the button. The receiver moves the progress bar and shows a toast at 100.
 * onDestroy unregisters the receiver.
 */
package com.nortalia.android.activities;


import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import app.listeners.BaseActivity;

import com.nortalia.android.R;
import com.nortalia.android.services.ImportActivitiesJobIntentService;
import com.google.android.material.button.MaterialButton;

public class ImportActivitiesActivity extends BaseActivity {

    /**
     * A missing extra reads as 0, which closes the screen.
     */
    public static final String EXTRA_IMPORT_TYPE_KEY = ImportActivitiesActivity.class.getName() + ".EXTRA_IMPORT_TYPE";
    /**
     * Kept in a field so onActivityResult, which runs after the picker returns, knows which type
     * to send.
     */
    public int importType;
    public ProgressBar progressBar;
    public MaterialButton importButton;
    public androidx.localbroadcastmanager.content.LocalBroadcastManager localBroadcastManager;
    public BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ImportActivitiesJobIntentService.ACTION_IMPORT_PROGRESS.equals(intent.getAction())) {
                int progress = intent.getIntExtra(ImportActivitiesJobIntentService.EXTRA_IMPORT_PROGRESS, 0);
                int finalAddedActivitiesCount = intent.getIntExtra(ImportActivitiesJobIntentService.EXTRA_IMPORT_FINAL_COUNT, 0);
                // A progress of 0 is ignored so the bar keeps the value 1 set when the work was
                // queued.
                if (progress > 0) {
                    progressBar.setProgress(progress);
                }
                if (progress == 100) {
                    // The toast appears only when at least one activity was added; the button
                    // stays disabled either way.
                    if (finalAddedActivitiesCount > 0) {
                        // Show toast saying that finished importing
                        Toast toast = Toast.makeText(context, context.getResources().getString(R.string.g_activity_imported, finalAddedActivitiesCount), Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // 42 is the code used for the picker request.
        if (requestCode == 42) {
            if (resultCode == Activity.RESULT_OK && resultData != null) {
                Uri uri = resultData.getData();
                if (uri != null) {
                    int importType = this.importType;
                    // proceed to import;
                    String sourcePath = uri.toString();

                    JobScheduler jobScheduler = (JobScheduler) this.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                    Intent workIntent = new Intent();
                    workIntent.putExtra(ImportActivitiesJobIntentService.EXTRA_IMPORT_TYPE, importType);
                    workIntent.putExtra(ImportActivitiesJobIntentService.EXTRA_IMPORT_URI, sourcePath);
                    // From API 26 on, the work goes straight to JobScheduler as a JobWorkItem;
                    // otherwise JobIntentService queues it. Both paths use job id 4.
                    if (jobScheduler != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        JobInfo.Builder builder = new JobInfo.Builder(4, new ComponentName(this, ImportActivitiesJobIntentService.class));
                        // A latency and deadline of 0 ask for the job to run as soon as possible,
                        // but only while storage is not low.
                        builder.setMinimumLatency(0).setOverrideDeadline(0).setRequiresStorageNotLow(true);
                        // Use the default job scheduler here.
                        jobScheduler.enqueue(builder.build(), new JobWorkItem(workIntent));
                    } else {
                        androidx.core.app.JobIntentService.enqueueWork(this, ImportActivitiesJobIntentService.class, 4, workIntent);
                    }

                    // Disabling the button blocks a second import, and a progress of 1 shows that
                    // the import has started.
                    this.importButton.setEnabled(false);
                    this.progressBar.setProgress(1);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_import_run_data);
        initToolbar(R.string.g_import);

        int importType = getIntent().getIntExtra(EXTRA_IMPORT_TYPE_KEY, 0);
        this.importType = importType;

        // Finishing here happens before the receiver is registered, which is why onDestroy checks
        // localBroadcastManager for null.
        if (importType == 0) {
            // if invalid, then return.
            finish();
            return;
        }

        progressBar = findViewById(R.id.progress_bar);
        WebView mWebView = (WebView) findViewById(R.id.wv_importInstruction);
        importButton = findViewById(R.id.mbtn_import);
        localBroadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this);
        localBroadcastManager.registerReceiver(progressReceiver, new IntentFilter(ImportActivitiesJobIntentService.ACTION_IMPORT_PROGRESS));

        // set up the instructions for the user
        String summary;
        // Only type 1 has its own instructions; every other type shows the same "not available"
        // message.
        if (importType == 1) {
            summary = this.getResources().getString(R.string.import_run_data_activity_runkeeper_html_instruction);
        } else if (importType == 2) {
            summary = this.getString(R.string.g_msg_instruction_not_available);
        } else if (importType == 3) {
            summary = this.getString(R.string.g_msg_instruction_not_available);
        } else if (importType == 4) {
            summary = this.getString(R.string.g_msg_instruction_not_available);
        } else if (importType == 5) {
            summary = this.getString(R.string.g_msg_instruction_not_available);
        } else if (importType == 6) {
            summary = this.getString(R.string.g_msg_instruction_not_available);
        } else if (importType == 7) {
            summary = this.getString(R.string.g_msg_instruction_not_available);
        } else {
            // any other import type
            summary = this.getString(R.string.g_msg_instruction_not_available);
        }
        mWebView.loadData(summary, "text/html", "UTF-8");

        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                // The wildcard type is narrowed by EXTRA_MIME_TYPES to the listed zip types.
                intent.setType("*/*");
                String[] mimeTypes = {"application/x-compressed", "application/x-zip-compressed", "application/zip", "multipart/x-zip"};
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                startActivityForResult(intent, 42);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(progressReceiver);
        }
    }
}
