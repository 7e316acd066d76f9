/*
 * Shows the signed-in user's notifications from Firestore, newest first, in a paged RecyclerView.
 * onCreate builds the query for the notifications collection under the user's document and wraps
 * it in a FirestorePagingAdapter with pages of five. It also registers a load-state listener that
 * switches between a progress bar, the list and an empty view. onStart and onStop start and stop
 * the adapter's listening, so pagingAdapter must be set in onCreate before onStart runs.
 */
package com.nortalia.android.activities;

import androidx.paging.CombinedLoadStates;
import androidx.paging.LoadState;
import androidx.paging.PagingConfig;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.firebase.ui.firestore.ClassSnapshotParser;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.listeners.BaseActivity;


import com.nortalia.android.R;
import com.nortalia.android.adapters.NotificationFirestorePagingAdapter;
import com.nortalia.android.models.NotificationModel;
import com.firebase.ui.firestore.paging.FirestorePagingAdapter;
import com.google.firebase.firestore.FirebaseFirestore;

import com.firebase.ui.firestore.paging.FirestorePagingOptions;

import kotlin.jvm.functions.Function1;


import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.model.ResourcePath;
import com.google.firebase.firestore.model.DocumentKey;
import com.google.firebase.firestore.Source;
import kotlin.Unit;

public class NotificationActivity extends BaseActivity {

    public ProgressBar progressBar;
    public RecyclerView recyclerView;
    public FirestorePagingAdapter pagingAdapter;
    public TextView emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_notification);

        setupToolbar(R.string.g_notifications);

        progressBar = findViewById(R.id.pb_notification);
        recyclerView = findViewById(R.id.rv_notification);
        emptyView = findViewById(R.id.tv_no_data);

        FirebaseFirestore db = FirebaseFirestore.e();
        db.d();
        // users/{userId}/notifications, newest first
        ResourcePath usersPath = ResourcePath.fromString("users");
        com.google.firebase.firestore.core.Query usersQuery = com.google.firebase.firestore.core.Query.atPath(usersPath);
        // A collection path must have an odd number of segments; "users" is one segment, so this
        // check passes.
        if (usersPath.length() % 2 != 1) {
            throw new IllegalArgumentException("Invalid collection reference. Collection references must have an odd number of segments, but "
                    + usersPath.canonicalString() + " has " + usersPath.length());
        }
        String userId = session.getUserId();
        // A null user id stops here with this message instead of failing inside the path append.
        Preconditions.checkNotNull(userId, "Provided document path must not be null.");
        ResourcePath userPath = (ResourcePath) usersQuery.getPath().append(ResourcePath.fromString(userId));
        // Appending the user id must give an even-length document path: a plain id gives
        // users/{id}, which has two segments, while an id containing a slash such as a/b gives
        // three and throws.
        if (userPath.length() % 2 != 0) {
            throw new IllegalArgumentException("Invalid document reference. Document references must have an even number of segments, but "
                    + userPath.canonicalString() + " has " + userPath.length());
        }
        com.google.firebase.firestore.Query query = new DocumentReference(new DocumentKey(userPath), db)
                .collection("notifications").orderBy("timestamp", com.google.firebase.firestore.Query.Direction.DESCENDING);

        // The arguments are page size 5, prefetch distance 1, no placeholders and an initial load
        // of 5 items. The first fetch therefore brings five notifications, and the next page loads
        // when the list nears its last item.
        PagingConfig pagingConfig = new PagingConfig(5, 1, false, 5);

        FirestorePagingOptions.Builder<NotificationModel> optionsBuilder = new FirestorePagingOptions.Builder<>();
        optionsBuilder.setLifecycleOwner(this);
        // Each snapshot is parsed into a NotificationModel, and Firestore's default source is used
        // for reads.
        optionsBuilder.setQuery(query, Source.DEFAULT, pagingConfig, new ClassSnapshotParser<>(NotificationModel.class));
        FirestorePagingOptions<NotificationModel> options = optionsBuilder.build();
        pagingAdapter = new NotificationFirestorePagingAdapter(options, appData, this);
        // The three checks below are independent rather than an if/else chain, so a later matching
        // check overrides the views set by an earlier one. A refresh error keeps the empty view
        // shown, because the refresh is then neither Loading nor NotLoading.
        pagingAdapter.addLoadStateListener(new Function1<Object, Unit>() {
            @Override
            public Unit invoke(Object o) {
                CombinedLoadStates combinedLoadStates = (CombinedLoadStates) o;
                LoadState refreshState = combinedLoadStates.getRefresh();
                LoadState loadMoreState = combinedLoadStates.getAppend();

                if (refreshState instanceof LoadState.Error || loadMoreState instanceof LoadState.Error) {
                    emptyView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                }

                // A refresh in progress hides both the list and the empty view behind the progress
                // bar; an append load alone changes nothing, so the list stays visible while more
                // pages arrive.
                if (refreshState instanceof LoadState.Loading) {
                    emptyView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }

                // The final view is chosen only when both refresh and append are idle: the empty
                // view when d() returns 0, otherwise the list.
                if (loadMoreState instanceof LoadState.NotLoading) {
                    if (refreshState instanceof LoadState.NotLoading) {
                        if (pagingAdapter.d() == 0) {

                            emptyView.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                return null;
            }
        });

        recyclerView.setAdapter(pagingAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(NotificationActivity.this, RecyclerView.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with stopListening in onStop, so the adapter listens only between the activity's
        // start and stop.
        pagingAdapter.startListening();
    }

    @Override
    public void onStop() {
        super.onStop();
        pagingAdapter.stopListening();
    }
}
