/*
 * Collects a written bug report with up to three image attachments and writes it as a Firestore
 * document under the signed-in user. Picked images are kept in attachmentUris and shown as
 * removable previews in llAttachment. SendClickListener handles the send button and, after any
 * uploads, calls the static submitReport. submitReport builds the path
 * users/{uid}/issues/{issue_id}, stores the description and any attachment URL list, and passes
 * completion to BugReportSendCallback. binding is set only in onCreate and every other path reads
 * through it, so onCreate must succeed first.
 */
package com.nortalia.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.nortalia.android.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.google.android.gms.common.internal.Preconditions;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;
import databinding.ActivityBugReportBinding;
import androidx.core.content.ContextCompat;
import app.listeners.BaseActivity;
import app.listeners.BugReportSendCallback;
import views.ViewFinder;
import com.google.firebase.firestore.model.ResourcePath;
import com.google.firebase.firestore.model.DocumentKey;

public class BugReportActivity extends BaseActivity {
    /**
     * Holds the content URIs of picked images in the order they were picked. The add button caps
     * the list at three, each remove button deletes its own entry, and SendClickListener uploads
     * every entry.
     */
    public final List<Uri> attachmentUris = new ArrayList<>();
    /**
     * The launcher is registered in a field initializer, so registration happens during
     * construction, before the activity is started, as the Activity Result API requires.
     */
    public final ActivityResultLauncher<Intent> attachmentPicker = this.registerForActivityResult(new StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // The result is routed into the onActivityResult override with request code 1, the
                // code that method checks for, so picked images go through a single handler.
                BugReportActivity.this.onActivityResult(1, result.getResultCode(), result.getData());
            }
        });

    /**
     * Assigned only after every required view is found in onCreate; the click listeners and
     * submitReport dereference it without a null check.
     */
    public ActivityBugReportBinding binding;

    /* Called when response returned from gallery. */
    @Override
    public void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);

        // Other request codes and cancelled picks are ignored, so nothing is added when the user
        // backs out of the chooser.
        if (req == 1 && res == Activity.RESULT_OK) {
            /* File URI to eventually upload. */
            final Uri uri = data.getData();

            /* Keep the URI for upload. */
            this.attachmentUris.add(uri);

            // The preview fills the container's height while its width is left to the aspect ratio
            // set below.
            final ConstraintLayout.LayoutParams image_layout_params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

            /* Make sure IDs don't clash. */
            final SimpleDraweeView image_preview = new SimpleDraweeView(BugReportActivity.this);
            image_preview.setId(View.generateViewId());
            image_preview.setLayoutParams(image_layout_params);

            /* Width = Height * 0.75 */
            image_preview.setAspectRatio(0.75f);

            /* Use Facebook image library. */
            image_preview.setImageURI(uri);

            /* Place remove button at end of parent. */
            final ConstraintLayout.LayoutParams remove_button_layout_params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Layout margins are given in pixels, not dp, so this top gap looks smaller on denser
            // screens.
            remove_button_layout_params.setMargins(0, 5, 0, 0);

            /* Make sure IDs don't clash. */
            final ImageView remove_image_button = new ImageView(BugReportActivity.this);
            remove_image_button.setId(View.generateViewId());
            final Object icons_lock = ContextCompat.class;
            remove_image_button.setImageDrawable(ContextCompat.getDrawable(BugReportActivity.this, R.drawable.ic_delete));
            remove_image_button.setLayoutParams(remove_button_layout_params);
            
            /* Used to identify image to remove. */
            remove_image_button.setTag(uri);

            /* Show as horizontal scroll. */
            final LinearLayout.LayoutParams image_container_layout_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Each container gets 5 pixels on every side, so two neighbouring previews sit 10
            // pixels apart.
            image_container_layout_params.setMargins(5, 5, 5, 5);

            /* Used to hold image and remove button. */
            final ConstraintLayout image_container = new ConstraintLayout(BugReportActivity.this);
            image_container.setId(View.generateViewId());
            image_container.setLayoutParams(image_container_layout_params);
            
            // Both children already have generated ids, which the ConstraintSet below needs in
            // order to refer to them.
            image_container.addView(image_preview);
            image_container.addView(remove_image_button);
            
            /* Connect remove button to top end of parent. */
            final ConstraintSet constraint_set = new ConstraintSet();
            // clone copies the constraints of the children already in the container, so the set
            // has to be built after both addView calls.
            constraint_set.clone(image_container);
            constraint_set.connect(remove_image_button.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
            constraint_set.connect(remove_image_button.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            // Only the remove button gets constraints; the preview has none, so it sits at the
            // container's top start corner with the button over its top end.
            constraint_set.applyTo(image_container);

            /* Make sure to render layout for changes to show up. */
            image_container.setConstraintSet(null);
            image_container.requestLayout();

            // The scroll strip is shown on the first attachment; the remove handler hides it again
            // once the row is empty.
            binding.hcvAttachment.setVisibility(View.VISIBLE);
            binding.llAttachment.addView(image_container);

            /* User wants to remove image. */
            remove_image_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View btn) {
                        // The whole container is removed, so the preview and its button leave
                        // together.
                        BugReportActivity.this.binding.llAttachment.removeView(image_container);

                        // List.remove(Object) drops only the first equal Uri. If the same image
                        // was picked twice, each click removes one entry and one container, which
                        // keeps the list and the row the same length.
                        if (btn.getTag() instanceof Uri)
                            BugReportActivity.this.attachmentUris.remove(btn.getTag());

                        // A count of zero means the last attachment was removed, so the strip is
                        // set to GONE and stops taking up space.
                        if (BugReportActivity.this.binding.llAttachment.getChildCount() == 0)
                            BugReportActivity.this.binding.hcvAttachment.setVisibility(View.GONE);
                    }
                });
        }
    }

    @Override
    public void onCreate(Bundle instance) {
        super.onCreate(instance);

        if (this.isFinishing()) return;

        final View root_view = getLayoutInflater().inflate(R.layout.activity_bug_report, null, false);

        /* Every view of the layout is required; the first missing one is reported. */
        int missing_id = R.id.app_bar_layout;
        final View app_bar = ViewFinder.findChildViewById(root_view, R.id.app_bar_layout);
        if (app_bar != null) {
            missing_id = R.id.hcv_attachment;
            final HorizontalScrollView attachment_scroll = (HorizontalScrollView) ViewFinder.findChildViewById(root_view, R.id.hcv_attachment);
            if (attachment_scroll != null) {
                missing_id = R.id.ll_attachment;
                final LinearLayout attachment_list = (LinearLayout) ViewFinder.findChildViewById(root_view, R.id.ll_attachment);
                if (attachment_list != null) {
                    missing_id = R.id.mbtn_add_attachment;
                    final MaterialButton add_attachment_button = (MaterialButton) ViewFinder.findChildViewById(root_view, R.id.mbtn_add_attachment);
                    if (add_attachment_button != null) {
                        missing_id = R.id.mbtn_send;
                        final MaterialButton send_button = (MaterialButton) ViewFinder.findChildViewById(root_view, R.id.mbtn_send);
                        if (send_button != null) {
                            missing_id = R.id.pb_send_bug_report;
                            final ProgressBar send_progress = (ProgressBar) ViewFinder.findChildViewById(root_view, R.id.pb_send_bug_report);
                            if (send_progress != null) {
                                missing_id = R.id.tiet_bug_report;
                                final TextInputEditText report_text = (TextInputEditText) ViewFinder.findChildViewById(root_view, R.id.tiet_bug_report);
                                if (report_text != null) {
                                    missing_id = R.id.til_bug_report;
                                    final TextInputLayout report_text_layout = (TextInputLayout) ViewFinder.findChildViewById(root_view, R.id.til_bug_report);
                                    if (report_text_layout != null) {
                                        final ConstraintLayout root = (ConstraintLayout) root_view;
                                        // The views are passed to the binding in the same order
                                        // they were checked, so each one passed in is known to be
                                        // non-null.
                                        this.binding = new ActivityBugReportBinding(root, app_bar, attachment_scroll, attachment_list,
                                                add_attachment_button, send_button, send_progress, report_text, report_text_layout);

                                        this.setContentView(root);
                                        this.setScreenTitle(R.string.g_bug_report);

                                        binding.mbtnAddAttachment.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View btn) {
                                                    /* Limit to three image per bug report. */
                                                    if (BugReportActivity.this.attachmentUris.size() < 3) {
                                                        // ACTION_GET_CONTENT for images is the chooser's
                                                        // main target. ACTION_PICK on the external image
                                                        // store is added as an extra initial choice, so both
                                                        // kinds of picker are offered.
                                                        final Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
                                                        getContentIntent.setType("image/*");

                                                        final Intent pickIntent = new Intent(Intent.ACTION_PICK);
                                                        pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

                                                        final Intent choserIntent = Intent.createChooser(getContentIntent, BugReportActivity.this.getString(R.string.g_select_image));
                                                        choserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{ pickIntent });

                                                        // The chooser's result comes back through
                                                        // attachmentPicker's callback, which forwards it
                                                        // with request code 1. Once three URIs are held, a
                                                        // tap only shows the toast, which gets 3 as its
                                                        // format argument.
                                                        BugReportActivity.this.attachmentPicker.launch(choserIntent, null);
                                                    }
                                                    else Toast.makeText(BugReportActivity.this, BugReportActivity.this.getString(R.string.validation_maximum_attachment_count, 3), Toast.LENGTH_LONG).show();
                                                }
                                            });

                                        // SendClickListener keeps this activity and drives
                                        // validation, upload and then submitReport.
                                        binding.mbtnSend.setOnClickListener(new SendClickListener(this));
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // This is reached only when one of the lookups above returned null.
        final String message = "Missing required view with ID: ".concat(root_view.getResources().getResourceName(missing_id));
        throw new NullPointerException(message);
    }

    /**
     * Writes the report. It reads the description from the text field, builds the reference
     * users/{uid}/issues/{issue_id} by hand, and sets a map holding the description and, when
     * given a non-empty list, the attachment URLs. attachments may be null or empty, and in both
     * cases no attachmentUriList field is written.
     */
    public static void submitReport(BugReportActivity activity, String issue_id, List attachments) {
        final Editable issue_text = activity.binding.tietBugReport.getText();
        // A null Editable skips the write entirely, so no document is created and
        // BugReportSendCallback never runs.
        if (issue_text != null) {
            final FirebaseFirestore firestore = FirebaseFirestore.getInstance();
            firestore.d();

            // "users" is a single segment, so the odd-segment check below passes for this
            // collection path.
            final ResourcePath users_path = ResourcePath.fromString("users");
            final com.google.firebase.firestore.core.Query users_query = com.google.firebase.firestore.core.Query.atPath(users_path);
            Objects.requireNonNull(users_query);
            Objects.requireNonNull(firestore);
            if (users_path.length() % 2 != 1) {
                throw new IllegalArgumentException("Invalid collection reference. Collection references must have an odd number of segments, but "
                        + users_path.canonicalString() + " has " + users_path.length());
            }

            // The user id becomes the second path segment; a null id stops at checkNotNull with a
            // NullPointerException.
            final String user_id = activity.account.getUid();
            Preconditions.checkNotNull(user_id, "Provided document path must not be null.");
            // For example, uid "abc" gives users/abc, which has two segments and is a valid
            // document key. A uid containing "/" is split into more segments, and an odd total
            // throws below.
            final ResourcePath user_path = (ResourcePath) users_query.getPath().append(ResourcePath.fromString(user_id));
            if (user_path.length() % 2 != 0) {
                throw new IllegalArgumentException("Invalid document reference. Document references must have an even number of segments, but "
                        + user_path.canonicalString() + " has " + user_path.length());
            }

            // issue_id is expected to be one segment, which gives four in all, for example
            // users/abc/issues/ followed by a random UUID.
            final DocumentReference issue_doc = new DocumentReference(new DocumentKey(user_path), firestore).collection("issues").document(issue_id);

            final Map issue = new HashMap();
            issue.put("description", activity.binding.tietBugReport.getText().toString());
            // Only a non-empty list is stored, so a failed upload and a set of URL lookups that
            // all failed both end in a document that holds only the description.
            if (attachments != null && !attachments.isEmpty())
                issue.put("attachmentUriList", attachments);

            // set replaces whatever is at this path, and since each send uses a new random
            // issue_id, each send writes a new document. Passing the activity ties the completion
            // listener to its lifecycle.
            issue_doc.set(issue).addOnCompleteListener(
activity, new BugReportSendCallback(activity));
        }
    }
}
