/*
 * Shows a bottom sheet listing the comments under one post, read page by page from that post's
 * comments subcollection in Firestore, and lets the current user add a comment. The caller sets
 * postUserId, postId, currentUser and target before the sheet is shown. onCreateDialog builds the
 * views, the send handler, the paging query and its adapter, and stores adapter and behavior,
 * which onStart and onStop then use. Sending commits a batch whose result goes to
 * CommentWriteListener, which reads emptyText, adapter and target back from this sheet.
 */
package app.ui.dialog;

import androidx.paging.CombinedLoadStates;
import androidx.paging.LoadState;
import androidx.paging.PagingConfig;


import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.model.UserProfile;
import app.model2.Session;
import app.util2.AppUtils;

import com.nortalia.android.R;
import com.nortalia.android.adapters.FeedCommentsFirestorePagingAdapter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.firebase.ui.firestore.paging.FirestorePagingAdapter;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

import com.firebase.ui.firestore.paging.FirestorePagingOptions;

import io.realm.Realm;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.google.firebase.Timestamp;

import com.google.android.gms.tasks.Task;

import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.WriteBatch;

public class CommentsBottomSheet extends BottomSheetDialogFragment {
    public String postUserId;
    public String postId;
    public UserProfile currentUser;
    public Realm realm;

    /**
     * Read by CommentWriteListener, which casts it to CommentItemHolder to update that item's
     * counts.
     */
    public CommentTarget target;
    public FirestorePagingAdapter adapter;
    public BottomSheetBehavior behavior;

    public interface CommentTarget {
    }
    public ProgressBar progressBar;
    public TextView emptyText;
    public RecyclerView commentsList;

    public View addCommentView;
    public SimpleDraweeView profilePicture;
    public AppCompatEditText commentInput;
    public ImageButton sendButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system (rotation, process restore), the sheet has lost what the caller
        // set, so it closes before a dialog is built.
        if (currentUser == null) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Subclassed so every touch can be checked before the dialog dispatches it.
        BottomSheetDialog dialog = new BottomSheetDialog(getContext(),getTheme()){
            @Override
            public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
                View v = getCurrentFocus();
                Context context = AppUtils.appContext;

                // Touching outside the focused input clears its focus and hides the keyboard
                if ((ev.getAction() == MotionEvent.ACTION_DOWN) && (v instanceof EditText)) {
                    Rect outRect = new Rect();
                    v.getGlobalVisibleRect(outRect);
                    // Both the visible rect and the raw event coordinates are in screen space, so
                    // a touch anywhere outside the focused field counts.
                    if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                        v.clearFocus();
                        AppUtils.hideKeyboard(v);
                    }
                }
                return super.dispatchTouchEvent(ev);
            }
        };
        View contentView = View.inflate(getContext(), R.layout.bottom_sheet_dialog_fragment_feed_comments, null);
        progressBar = contentView.findViewById(R.id.pb_comments);
        emptyText = contentView.findViewById(R.id.tv_no_data);
        commentsList = contentView.findViewById(R.id.rv_comments);

        addCommentView = contentView.findViewById(R.id.view_add_comments);
        profilePicture = addCommentView.findViewById(R.id.spv_profile_picture);
        commentInput = addCommentView.findViewById(R.id.et_add_comments);
        sendButton = addCommentView.findViewById(R.id.ib_add_comments_send);

        profilePicture.setImageURI(AppUtils.getAvatarUri(currentUser));

        sendButton.setOnClickListener(view -> {
            String comment = commentInput.getText().toString();
            // Only an empty string is skipped; the text is read here, before the input is cleared
            // below.
            if(!comment.isEmpty()){
                // Create child item for user
                long ts = Calendar.getInstance().getTimeInMillis();
                // A random UUID becomes the comment's document id, so each send creates a new
                // document.
                String uuid = UUID.randomUUID().toString();
                String userId = currentUser.getUuid();

                commentInput.clearFocus();
                AppUtils.hideKeyboard(commentInput);
                commentInput.setText("");

                FirebaseFirestore fs = FirebaseFirestore.getInstance();

                DocumentReference userRef = fs.collection("users").document(postUserId);
                DocumentReference feedRef = userRef.collection("feed").document(postId);
                DocumentReference commentRef = feedRef.collection("comments").document(uuid);

                Map<String, Object> feedFields = new HashMap<>();
                // increment is applied on the server, so comments from several users add up; on a
                // post with no cCount field it sets 1.
                feedFields.put("cCount", FieldValue.increment(1));

                Map<String, Object> commentFields = new HashMap<>();
                commentFields.put("userId", userId);
                commentFields.put("text", comment);
                // The server fills in the time on commit; until then a local read of ts gives
                // null, which the mapper below allows for.
                commentFields.put("ts", FieldValue.serverTimestamp());

                // The batch commits both writes atomically: the post's count is raised only if the
                // comment document is written too.
                WriteBatch batch = fs.batch();
                batch.set(feedRef, feedFields, SetOptions.merge());
                batch.set(commentRef, commentFields, SetOptions.merge());
                Task<Void> t = batch.commit();
                // Registered with the activity, the listener is removed when the activity stops.
                t.addOnCompleteListener(getActivity(), new CommentWriteListener(this));
            }
        });

        ConstraintLayout rootLayout = contentView.findViewById(R.id.cl_root);
        ViewGroup.LayoutParams layoutParams = rootLayout.getLayoutParams();
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) layoutParams;
        // The root may have no layout params when inflated without a parent; either way its height
        // becomes the available screen height.
        if (params == null) {
            params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, getAvailableHeight());
        } else {
            params.height = getAvailableHeight();
        }
        rootLayout.setLayoutParams(params);
        dialog.setContentView(contentView);

        // The behavior belongs to the container the dialog wraps around contentView, so it can
        // only be fetched after setContentView.
        behavior = BottomSheetBehavior.from((View) contentView.getParent());

        behavior.setFitToContents(true);
        behavior.setHideable(true);

        // Firebase
        FirebaseFirestore db = FirebaseFirestore.getInstance();

        // Newest comments first; a document needs a ts field for orderBy to include it.
        Query query = db.collection("users")
                .document(postUserId)
                .collection("feed")
                .document(postId)
                .collection("comments")
                .orderBy("ts", Query.Direction.DESCENDING);

        // Pagination configuration
        int per_page = 16;
        // Pages of 16, prefetching 4 items from the edge, no placeholders, a first load of 16 and
        // at most 24 items kept; 24 is the least the Paging library accepts here, since maxSize
        // must be at least pageSize plus twice prefetchDistance (16 + 2 × 4).
        PagingConfig config = new PagingConfig(per_page, 4, false, per_page, 24);

        FirestorePagingOptions<Session> options = new FirestorePagingOptions.Builder<Session>()
                .setLifecycleOwner(this)
                .setQuery(query, config, snapshot -> {
                    // Each snapshot becomes a Session: source holds the author's userId, type the
                    // comment text and startTime the ts in epoch milliseconds.
                    Session session = new Session();
                    session.source = snapshot.getString("userId");
                    session.type = snapshot.getString("text");
                    Timestamp ts = snapshot.getTimestamp("ts");
                    // A server timestamp not yet confirmed reads as null, leaving startTime at its
                    // default.
                    if (ts != null) session.startTime = ts.toDate().toInstant().toEpochMilli();
                    // True for a comment written on this device and not yet acknowledged by the
                    // server.
                    session.active = snapshot.getMetadata().hasPendingWrites();
                    return session;
                }).build();

        adapter = new FeedCommentsFirestorePagingAdapter(options, currentUser);

        // The raw adapter type hands the states over as Object, hence the cast; the listener is a
        // Kotlin function, so it returns null for Unit.
        adapter.addLoadStateListener(states -> {
            CombinedLoadStates combinedLoadStates = (CombinedLoadStates) states;
            LoadState refreshState = combinedLoadStates.getRefresh();
            LoadState appendState = combinedLoadStates.getAppend();
            // An error on the first load or a later page shows the empty text instead of the list;
            // the branches below change that only while the refresh is loading or once both loads
            // are idle.
            if (refreshState instanceof LoadState.Error || appendState instanceof LoadState.Error) {
                emptyText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                commentsList.setVisibility(View.GONE);
            }
            if (refreshState instanceof LoadState.Loading) {
                // Initial load
                emptyText.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                commentsList.setVisibility(View.GONE);
            } else if (appendState instanceof LoadState.Loading) {
                // New page loading
            } else if (appendState instanceof LoadState.NotLoading) {
                // Initial load finished
                if (refreshState instanceof LoadState.NotLoading) {
                    // Only when both the first load and the appends are idle does the item count
                    // choose between the empty text and the list.
                    if (adapter.getItemCount() == 0) {
                        emptyText.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        commentsList.setVisibility(View.GONE);
                    } else {
                        emptyText.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        commentsList.setVisibility(View.VISIBLE);
                    }
                }
            }
            return null;
        });

        commentsList.setAdapter(adapter);
        commentsList.setLayoutManager(new LinearLayoutManager(getContext()));
        commentsList.setHasFixedSize(true);

        return dialog;
    }

    /**
     * Full display height in pixels minus the status bar, e.g. 2400 − 63 = 2337; if the system has
     * no status_bar_height dimension, nothing is subtracted.
     */
    public final int getAvailableHeight() {
        Resources resources = getResources();
        int statusBarHeight = 0;
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) statusBarHeight = resources.getDimensionPixelSize(resourceId);
        return (int) (Resources.getSystem().getDisplayMetrics().heightPixels - statusBarHeight);
    }

    @Override
    public void onStart() {
        super.onStart();
        adapter.startListening();
        // Opens the sheet fully at once rather than at its peek height.
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        addCommentView.requestFocus();
        // SHOW_IMPLICIT asks for the keyboard over commentInput without forcing it, so the system
        // may decline.
        InputMethodManager m = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        m.showSoftInput(commentInput, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with startListening in onStart so the adapter stops following the query while the
        // sheet is not visible.
        adapter.stopListening();
    }
}
